package com.gallevo.sdk.data;

/**
 * To store the minimal data required to describe a point of the trip trail.
 */
public class TripTrail extends DataPoint {
    public double latitude;
    public double longitude;
    public int course;

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof TripTrail) {
            TripTrail trail = (TripTrail) obj;
            // Coordinates are compared exactly, so fixes that differ by rounding alone are
            // unequal.
            return super.equals(obj) &&
                    trail.latitude == latitude &&
                    trail.longitude == longitude &&
                    trail.course == course;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^
                Double.valueOf(latitude).hashCode() ^
                Double.valueOf(longitude).hashCode() ^
                Integer.valueOf(course).hashCode();
    }

    /**
     * Factory method to create a TripTrail GPS object for the given GPS sample.
     *
     * @param location gps sample object
     * @return trip's trail gps object
     */
    public static TripTrail getTripTrailPoint(GPS location) {
        // Only the timestamp, position and course are kept from the GPS sample; all other fields
        // are dropped.
        TripTrail trailPoint= new TripTrail();
        trailPoint.timestamp = location.timestamp;
        trailPoint.latitude = location.latitude;
        trailPoint.longitude = location.longitude;
        trailPoint.course = location.course;
        return trailPoint;
    }

    /**
     * Returns the estimated upload size in bytes.
     *
     * @return the estimated upload size in bytes
     */
    @Override
    public int uploadSizeBytes() {
        // This is a fixed estimate that does not depend on the field values.
        return 28;
    }
}
