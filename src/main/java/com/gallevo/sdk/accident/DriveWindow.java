/*
 * Mutable span of a drive whose ends are either set directly as bare times, as WindowTracker does,
 * or taken from the GPS points given to addGps.
 */
package com.gallevo.sdk.accident;

import com.gallevo.sdk.data.GPS;

/**
 * A stretch of a drive from startTime to endTime, with the fixes at its ends when known.
 */
public final class DriveWindow {
    public long startTime;
    public long endTime;
    public GPS startGps;
    public GPS endGps;

    /**
     * The first fix added opens the window at its time; every fix added moves the end to it.
     */
    public void addGps(GPS gps) {
        // Only the null check decides the start and nothing compares timestamps, so points must
        // arrive in time order for startTime to stay at or before endTime; e.g. points at 1000,
        // 2000 and 5000 give a window from 1000 to 5000.
        if (startGps == null) {
            startGps = gps;
            startTime = gps.timestamp;
        }
        endGps = gps;
        endTime = gps.timestamp;
    }
}
