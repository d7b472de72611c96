/*
 * Location data point that can estimate the average speed between itself and another GPS point,
 * from the straight-line distance that GeoUtils computes and the time between the two points.
 * Course, horizontal accuracy and raw speed start at -1, and equals and hashCode cover every
 * field.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.utilities.GeoUtils;

/**
 * A location fix. Accuracy is -1 and speed -1 when the fix does not report them.
 */
public class GPS extends DataPoint {
    public double latitude;
    public double longitude;
    public int altitude;
    /**
     * Course also starts at -1 until it is set.
     */
    public int course = -1;
    public int horizontalAccuracy = -1;
    public double rawSpeed = -1.0;

    public GPS() {
    }

    /**
     * Average speed in m/s over the straight line from this fix to the other one; 0 when both
     * have the same timestamp.
     */
    public double estimatedAverageSpeedFrom(GPS other) {
        // The absolute time difference makes the result the same whichever point is earlier; e.g.
        // 500 m over 25 000 ms gives 20 m/s.
        double seconds = Math.abs(other.timestamp - timestamp) / 1000.0;
        // Guards the division, so equal timestamps return 0 rather than the infinity or NaN that
        // dividing by zero seconds would give.
        if (seconds == 0) {
            return 0.0;
        }
        return distanceFrom(other) / seconds;
    }

    /**
     * Distance in metres to the other fix.
     */
    public double distanceFrom(GPS other) {
        return GeoUtils.distance(latitude, longitude, other.latitude, other.longitude);
    }

    @Override
    public int uploadSizeBytes() {
        return 40;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GPS) {
            GPS gps = (GPS) obj;
            return super.equals(obj) &&
                    latitude == gps.latitude &&
                    longitude == gps.longitude &&
                    altitude == gps.altitude &&
                    course == gps.course &&
                    horizontalAccuracy == gps.horizontalAccuracy &&
                    rawSpeed == gps.rawSpeed;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XOR of the base hash and every field that equals compares.
        return super.hashCode() ^
                Double.valueOf(latitude).hashCode() ^
                Double.valueOf(longitude).hashCode() ^
                altitude ^ course ^ horizontalAccuracy ^
                Double.valueOf(rawSpeed).hashCode();
    }
}
