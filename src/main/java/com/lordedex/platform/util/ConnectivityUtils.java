/*
 * Static helpers that use the Context only to reach LocationManager and ConnectivityManager.
 */
package com.lordedex.platform.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current GPS and network state, read from the system at each call.
 */
public class ConnectivityUtils {

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so the result is false even when network-based location is
        // on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which is reported as false, and a network that exists but
        // is not connected is false too.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
