/*
 * Gson reads the coordinates as doubles from latitude and longitude; the class has no setters.
 */
package com.lordedex.platform.model;

/**
 * One corner of a service region's polygon.
 */
public class PolygonPath {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
