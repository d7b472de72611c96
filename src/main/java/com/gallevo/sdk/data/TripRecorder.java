/*
 * Gathers the running state of one drive while GPS samples come in: the trip header set up at
 * creation, the last accepted fix, the total distance, and the latest fix fast enough to count as
 * driving. Create an instance with create, then call addLocation for each sample in time order,
 * since the distance and speed estimates depend on the previous accepted sample.
 */
package com.gallevo.sdk.data;

import android.os.Build;

import com.gallevo.sdk.utilities.Environment;
import com.gallevo.sdk.utilities.GeoUtils;
import com.gallevo.sdk.utilities.SpeedFilter;

/**
 * The trip recorder object. Stores all data that is required for building a trip summary.
 */

public final class TripRecorder {
    public boolean hasTrackingId = false;
    public final Trip trip = new Trip();
    public GPS lastGps = null;
    public double distance = 0.0;
    public GPS qualifyingGps = null;
    public SpeedFilter speedTracker = new SpeedFilter();
    private double maxSpeed = -1.0;

    public static TripRecorder create(long currentTimestampMillis,
                                      String trackingId,
                                      String sessionId) {
        return new TripRecorder(currentTimestampMillis, trackingId, sessionId);
    }

    private TripRecorder(final long timestamp,
                         final String trackingId,
                         final String sessionId) {
        // An empty or null tracking id counts as absent, and the trip is then marked as
        // auto-started.
        hasTrackingId = trackingId != null && !"".equals(trackingId);
        trip.trackingId = trackingId == null ? "" : trackingId;
        trip.sessionId = sessionId == null ? "" : sessionId;
        trip.timestamp = timestamp;
        trip.accelerometerFrequency = 5;
        trip.autoStart = !hasTrackingId;
        trip.buildNumber = "android-3.2.7";
        trip.deviceMode = "Device";
        trip.deviceVersion = Environment.deviceVersion;
        trip.deviceType = Build.MANUFACTURER + "-" + Build.MODEL;
        // The same threshold is used in addLocation to decide which fix counts as qualifyingGps.
        trip.minDriveSpeedMPS = 2.2351999282836914;
        trip.maxIdleTimeSeconds = 300;
        trip.tripType = "drive";
        trip.tripEndReason = "";
    }

    /**
     * Updates trip recorder with new data.
     *
     * @param gpsSample current gps location
     */
    public final void addLocation(GPS gpsSample) {
        // Samples with horizontal accuracy above 30 are dropped completely, leaving speed,
        // distance and lastGps as they were.
        if (gpsSample.horizontalAccuracy <= 30) {
            speedTracker.onGpsUpdate(gpsSample);
            // maxSpeed starts at -1.0, so the first accepted smoothed speed always replaces it.
            maxSpeed = Math.max(maxSpeed, speedTracker.getSmoothedSpeed());

            double speed = gpsSample.rawSpeed;
            if (lastGps != null) {
                // A negative raw speed means the fix reports no speed, so it is estimated from the
                // previous accepted sample instead.
                if (speed < 0) {
                    speed = lastGps.estimatedAverageSpeedFrom(gpsSample);
                }
                // Both the estimate and the 100.0 cap apply only once a previous sample exists, so
                // the raw speed of the first accepted sample is used as it is.
                if (speed > 100.0) {
                    // don't compute impossible speeds
                    speed = 0.0;
                }
            }
            // For example, a speed of 3.0 updates qualifyingGps, 2.0 leaves it unchanged, and a
            // capped speed of 0.0 never qualifies.
            if (speed >= 2.2351999282836914) {
                qualifyingGps = gpsSample;
            }

            // this is where we compute the distance travelled so far
            if (lastGps != null) {
                // Distance is added only between consecutive accepted samples, so the first sample
                // adds nothing.
                distance += GeoUtils.distance(
                        lastGps.latitude, lastGps.longitude,
                        gpsSample.latitude, gpsSample.longitude);
            }

            lastGps = gpsSample;
        }
    }
}
