/*
 * Turns the level and scale extras of a battery broadcast into a whole percentage.
 */
package com.gallevo.sdk.utilities;

import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryUtils {
    /**
     * Battery level in percent from an ACTION_BATTERY_CHANGED intent, or -1 when the intent has
     * no level or scale.
     */
    public static int getBatteryLevel(Intent batteryChangedIntent) {
        int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Checking scale before the division keeps a zero scale from being divided by.
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Float division before rounding keeps the fraction: level 37 of scale 50 gives 74, and 1
        // of 3 gives 33.33, rounded to 33.
        return Math.round(level * 100f / scale);
    }

    private BatteryUtils() {
    }
}
