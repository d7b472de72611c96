package com.gallevo.sdk.drivedetection;

/**
 * Various threshold values for different state transition.
 */
public final class DriveThresholds {
    /**
     * MAYBE_IN_DRIVE state timeout
     *
     * Defines for how much time we should stay at Maybe in drive state before
     * moving to ready for drive state.
     */
    public static int maybeStartTimeoutMillis = 150 * 1000;

    /**
     * DRIVE_ENDING state timeout
     *
     * Define for how much time we should stay at drive end state before deciding if
     * trip has ended.
     */
    public static int driveEndTimeoutSeconds = 300;
}
