/*
 * Only bearing arrives as a number; latitude and longitude are kept as strings, and trip is a full
 * nested BusTrip. A missing id defaults to 0.
 */
package com.lordedex.platform.model;

/**
 * A bus's last position; coordinates come as decimal text.
 */
public class BusPosition {
    private int id;
    private BusTrip trip;
    private String latitude;
    private String longitude;
    private float bearing;

    public int getId() {
        return id;
    }

    public BusTrip getTrip() {
        return trip;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public float getBearing() {
        return bearing;
    }
}
