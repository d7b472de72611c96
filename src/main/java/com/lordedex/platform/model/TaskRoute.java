/*
 * Gson model: lat and lng are doubles, and check_sum fills checkSum, which is 0 when the key is
 * missing, like the coordinates.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * One stop of the driver's route; the checksum tells stops apart.
 */
public class TaskRoute {
    private double lat;
    private double lng;
    @SerializedName("check_sum")
    private int checkSum;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCheckSum() {
        return checkSum;
    }
}
