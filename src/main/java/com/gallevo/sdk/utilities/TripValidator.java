/*
 * Decides whether a recorded trip counts as a real drive, based on its GPS fixes. Manual trips are
 * always valid. Auto-started trips are judged only on fixes with accuracy 65 or better. The checks
 * are how far those fixes stray from the first one, how many of them are fast and, for long
 * displacements, whether the elapsed time is short enough.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;

import java.util.ArrayList;
import java.util.List;

public final class TripValidator {
    public static boolean isValidTrip(Trip trip, List<GPS> gpsPoints) {
        boolean isValid = false;
        if (!trip.autoStart) {
            SdkLogger.debug("Manual trip is valid. [%d - %d]", trip.timestamp, trip.timestampEnd);
            isValid = true;
        } else {
            List<GPS> goodAccuracyPoints = new ArrayList<>();
            for (GPS gps: gpsPoints) {
                if (gps.horizontalAccuracy <= 65.0) {
                    goodAccuracyPoints.add(gps);
                }
            }
            List<GPS> fastPoints = filterFastGps(goodAccuracyPoints);
            // Fewer than two good fixes make the trip invalid before displacement or speed are
            // considered.
            if (goodAccuracyPoints.size() < 2) {
                SdkLogger.debug("Trip invalid: good accuracy points: %d [%d - %d]",
                        goodAccuracyPoints.size(), trip.timestamp, trip.timestampEnd);
            } else {
                boolean hasEnoughFastPoints = fastPoints.size() >= 5;
                double maxDisplacement = maxDisplacement(goodAccuracyPoints);
                // A displacement below 50 fails. From 50 up, five or more fast fixes pass. Without
                // them, only a displacement above 200 can pass, so 50 to 200 fails.
                if (maxDisplacement < 50.0) {
                    SdkLogger.debug("Trip invalid: maxDisplacement: %f [%d - %d]",
                            maxDisplacement, trip.timestamp, trip.timestampEnd);
                } else if (hasEnoughFastPoints) {
                    SdkLogger.debug("Trip valid: validGPSCount: %d [%d - %d]", fastPoints.size(), trip.timestamp, trip.timestampEnd);
                    isValid = true;
                } else if (maxDisplacement > 200.0) {
                    // The allowed time grows linearly with displacement: 200 gives 120 s and 300
                    // gives 3680 s. Duration runs from the first to the last good fix and is
                    // truncated to whole seconds by long division, so 1999 ms counts as 1 s.
                    double expectedTripDurationSeconds = 35.6 * maxDisplacement - 7000.0;
                    long tripDurationMillis = goodAccuracyPoints.get(goodAccuracyPoints.size() - 1).timestamp - goodAccuracyPoints.get(0).timestamp;
                    double tripDuration = tripDurationMillis / 1000;
                    SdkLogger.debug("Trip validity: expectedTime: %f elapsedTime: %f maxDisplacement: %f [%d - %d]",
                            expectedTripDurationSeconds, tripDuration, maxDisplacement, trip.timestamp, trip.timestampEnd);
                    isValid = tripDuration <= expectedTripDurationSeconds;
                } else {
                    SdkLogger.debug("Trip invalid: maxDisplacement: %f [%d - %d]",
                            maxDisplacement, trip.timestamp, trip.timestampEnd);
                }
            }
        }
        return isValid;
    }

    private static List<GPS> filterFastGps(List<GPS> gpsPoints) {
        List<GPS> fastGPSPoints = new ArrayList<GPS>();
        for (GPS gps : gpsPoints) {
            // Keep fixes with a raw speed of at least 7.5.
            if (gps.rawSpeed >= 7.5) {
                fastGPSPoints.add(gps);
            }
        }
        return fastGPSPoints;
    }

    /**
     * Measures each fix against the first one only, not against the others, so the result is the
     * farthest any fix got from the start; fewer than two fixes give 0.
     */
    private static double maxDisplacement(List<GPS> gpsPoints) {
        double maxDisplacement = 0.0;
        if (gpsPoints.size() >= 2) {
            GPS firstFix = gpsPoints.get(0);
            GPS nextFix;
            for (int i = 1; i < gpsPoints.size(); ++i) {
                nextFix = gpsPoints.get(i);
                double distance = GeoUtils.distance(firstFix.latitude, firstFix.longitude, nextFix.latitude, nextFix.longitude);
                maxDisplacement = Math.max(distance, maxDisplacement);

            }
        }
        return maxDisplacement;
    }
}
