/*
 * Computes spherical-earth geometry on latitude and longitude in degrees, using a mean earth
 * radius in metres; distance and bearing are independent and share no state.
 */
package com.gallevo.sdk.utilities;

/**
 * Distances and bearings on a spherical earth.
 */
public final class GeoUtils {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // For points one degree of latitude apart, dLat is 0.01745 rad and the result is about
        // 111,195 m; the atan2 form keeps small distances accurate.
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Initial bearing in degrees (0 to 360, clockwise from north) from the first point to the
     * second.
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        // atan2 gives -180 to 180; adding 360 and taking the remainder maps a due-west bearing of
        // -90 to 270, and two equal points give 0.
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    private GeoUtils() {
    }
}
