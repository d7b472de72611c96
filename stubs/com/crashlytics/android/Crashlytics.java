// Stand-in for the Crashlytics kit (not served): records the exceptions that are logged to it.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public final List<Throwable> loggedExceptions = new ArrayList<>();

    /** The kit Fabric was started with, or null. */
    public static Crashlytics getInstance() {
        return io.fabric.sdk.android.Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = getInstance();
        if (kit != null) {
            // Kept in memory only; the real kit sends it as a non-fatal issue.
            kit.loggedExceptions.add(throwable);
        }
    }
}
