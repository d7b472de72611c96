/*
 * Holds a fixed message that embeds the running device's Android API level and states the minimum
 * supported level.
 */
package com.gallevo.sdk.compat;

import android.os.Build;

public final class SdkVersionCheck {
    /**
     * SDK_INT is read once, when the class loads.
     */
    public static final String unsupportedSdkMessage = "Gallevo SDK does not support "
            + "Android SDK version " + Build.VERSION.SDK_INT + ". Only Android versions 14"
            + " (ICE CREAM SANDWICH / 4.0) and above are supported.";
}
