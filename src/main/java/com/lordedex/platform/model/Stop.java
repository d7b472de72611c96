/*
 * Gson fills stop_name, stop_lat and stop_lng. The getters return the strings as read, so a
 * missing key gives null rather than an empty name or 0.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bus stop; coordinates come as decimal text.
 */
public class Stop {
    @SerializedName("stop_name")
    private String stopName;
    @SerializedName("stop_lat")
    private String stopLat;
    @SerializedName("stop_lng")
    private String stopLng;

    public String getStopName() {
        return stopName;
    }

    public String getStopLat() {
        return stopLat;
    }

    public String getStopLng() {
        return stopLng;
    }
}
