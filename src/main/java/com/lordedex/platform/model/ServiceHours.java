/*
 * Gson model of the service schedule: whether service is running now and when the next service
 * day, start and end fall. Values pass through unchanged.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceHours {
    @SerializedName("next_service_day")
    @Expose
    private String nextServiceDay;
    @SerializedName("in_service_hours")
    @Expose
    private Boolean inServiceHours;
    @SerializedName("next_start_time")
    @Expose
    private String nextStartTime;
    @SerializedName("next_end_time")
    @Expose
    private String nextEndTime;

    /**
     *
     * @return
     * The nextServiceDay
     */
    public String getNextServiceDay() {
        return nextServiceDay;
    }

    /**
     *
     * @param nextServiceDay
     * The next_service_day
     */
    public void setNextServiceDay(String nextServiceDay) {
        this.nextServiceDay = nextServiceDay;
    }

    /**
     *
     * @return
     * The inServiceHours
     */
    public Boolean getInServiceHours() {
        // May be null, so unboxing it straight into a boolean throws NullPointerException when the
        // key was absent.
        return inServiceHours;
    }

    /**
     *
     * @param inServiceHours
     * The in_service_hours
     */
    public void setInServiceHours(Boolean inServiceHours) {
        this.inServiceHours = inServiceHours;
    }

    /**
     *
     * @return
     * The nextStartTime
     */
    public String getNextStartTime() {
        // Returned as sent, with no check that it falls before nextEndTime.
        return nextStartTime;
    }

    /**
     *
     * @param nextStartTime
     * The next_start_time
     */
    public void setNextStartTime(String nextStartTime) {
        this.nextStartTime = nextStartTime;
    }

    /**
     *
     * @return
     * The nextEndTime
     */
    public String getNextEndTime() {
        return nextEndTime;
    }

    /**
     *
     * @param nextEndTime
     * The next_end_time
     */
    public void setNextEndTime(String nextEndTime) {
        this.nextEndTime = nextEndTime;
    }
}
