/*
 * Pairs one smoothed speed with the fix it was computed at; both fields are final once built.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.GPS;

/**
 * A smoothed speed in m/s at a fix.
 */
public final class SpeedSample {
    public final double speed;
    public final GPS gps;

    public SpeedSample(double speed, GPS gps) {
        this.speed = speed;
        this.gps = gps;
    }
}
