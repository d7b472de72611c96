/*
 * Gson fills the coordinates as doubles from lat and lng; any field whose key is missing stays
 * zero.
 */
package com.lordedex.platform.model;

/**
 * A driver's position; bearing in degrees clockwise from north.
 */
public class Gps {
    private double lat;
    private double lng;
    private float bearing;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getBearing() {
        return bearing;
    }
}
