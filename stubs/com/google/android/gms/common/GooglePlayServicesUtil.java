// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (the Play
// services host is absent here): the old availability check, which asks whether the Play services
// app is installed on the device. Where it is not, callers such as SmartLocation fall back to
// Android's LocationManager.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * Only SUCCESS or SERVICE_MISSING comes back here; Play services also reports an outdated or
     * disabled app.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
