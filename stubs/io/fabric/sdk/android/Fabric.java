// Stand-in for Fabric's start-up class, io.fabric.sdk.android.Fabric, which is not
// served. It records the kits it is started with, so the kits' getInstance() can find them.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Object> kits = new ArrayList<>();

    /**
     * Each call adds its kits and returns nothing. Fabric's own with() sets up only once, ignores
     * later calls and returns the instance.
     */
    public static synchronized void with(Context context, Object... started) {
        for (Object kit : started) {
            kits.add(kit);
        }
    }

    /** The last started kit of the given type, or null before Fabric was started with one. */
    public static synchronized <T> T getKit(Class<T> type) {
        for (int i = kits.size() - 1; i >= 0; i--) {
            if (type.isInstance(kits.get(i))) {
                return type.cast(kits.get(i));
            }
        }
        return null;
    }
}
