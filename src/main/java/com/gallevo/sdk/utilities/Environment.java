/*
 * Answers questions about the running Android release and about permissions from
 * Build.VERSION.SDK_INT, which is fixed for the life of the process, so deviceVersion is computed
 * once when the class loads.
 */
package com.gallevo.sdk.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the device and the platform the SDK runs on.
 */
public final class Environment {
    /** The platform's API level, as text. */
    public static final String deviceVersion = String.valueOf(Build.VERSION.SDK_INT);

    /** Android 4.0 (API 14) and above are supported. */
    public static boolean isSupportedVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Since API 23, dangerous permissions are granted at run time and can be withdrawn. */
    public static boolean hasRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Permission changes are reported only where the user can change them at run time. */
    public static boolean isLocationPermissionTrackingEnabled() {
        // Delegates to hasRuntimePermissions, so below API 23 this is always false.
        return hasRuntimePermissions();
    }

    public static boolean checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission returns granted when either the process of an ongoing IPC
        // call or this app holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Environment() {
    }
}
