/*
 * Gson model: scheduled_time, start_address and end_address map to camelCase fields, and id keeps
 * its name. The time stays a string, so it must be parsed before it can be compared or formatted.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

public class ScheduledRide {
    private int id;
    /**
     * ISO 8601 without milliseconds, e.g. "2024-05-01T08:30:00-07:00".
     */
    @SerializedName("scheduled_time")
    private String scheduledTime;
    @SerializedName("start_address")
    private String startAddress;
    @SerializedName("end_address")
    private String endAddress;

    public int getId() {
        return id;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }
}
