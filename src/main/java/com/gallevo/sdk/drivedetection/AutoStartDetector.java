/*
 * Judges an automatically started trip once, when a GPS fix arrives at least eight minutes after
 * the recorded start. It validates the stored GPS points of those first eight minutes with
 * TripValidator and remembers whether the trip was rejected. setStartTimestamp arms it,
 * checkForAutoStart is fed fixes, and stop disarms it and clears the result.
 */
package com.gallevo.sdk.drivedetection;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.utilities.TripValidator;

/**
 * Once eight minutes have passed since an automatically started trip began, checks
 * whether the trip recorded so far is valid.
 */
public final class AutoStartDetector {
    /**
     * -1 means no start has been recorded, so checkForAutoStart does nothing until
     * setStartTimestamp is called.
     */
    private long autoStartTimestamp = -1;
    private boolean tripRejected = false;
    private boolean evaluated = false;
    private DataPointDatabase dataSource;

    public AutoStartDetector(final DataPointDatabase dataSource) {
        this.dataSource = dataSource;
        stop();
    }

    public final void setStartTimestamp(final long timestamp) {
        autoStartTimestamp = timestamp;
    }

    public final void stop() {
        autoStartTimestamp = -1;
        tripRejected = false;
        evaluated = false;
    }

    public final void checkForAutoStart(final GPS gps) {
        // This is in seconds and is multiplied by 1000 below, because timestamps are in
        // milliseconds. With a start of 1,000,000 ms, a fix at 1,479,999 is ignored. A fix at
        // 1,480,000 evaluates the points from 1,000,000 to 1,480,000.
        final long eightMins = 8 * 60;

        if (!evaluated && autoStartTimestamp != -1 && 
            gps.timestamp - autoStartTimestamp >= eightMins * 1000) {
            final Trip trip = new Trip();
            trip.autoStart = true;
            trip.timestamp = autoStartTimestamp;
            trip.timestampEnd = autoStartTimestamp + eightMins * 1000;
            tripRejected = !TripValidator.isValidTrip(trip,
                                    dataSource.getGpsPoints(trip.timestamp,
                                                            trip.timestampEnd));
            // Set so the trip is judged only once; later fixes change nothing until stop resets
            // the flag.
            evaluated = true;
        }
    }

    public final boolean isTripRejected() {
        return tripRejected;
    }
}
