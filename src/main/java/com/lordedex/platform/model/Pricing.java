/*
 * One pricing entry as read by Gson, with its time window, fare, minimum passengers and type.
 * getType and getName prefer the server's fields and fall back to the locally set name and label.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pricing {
    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Start and end times stay as the raw server strings. Nothing here parses or checks them.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;

    @SerializedName("end_time")
    @Expose
    private String endTime;

    @SerializedName("fare")
    @Expose
    private Integer fare;

    @Expose
    @SerializedName("min_passengers")
    private Integer minPassengers;

    @SerializedName("pricing_type")
    @Expose
    private String pricingType;

    @SerializedName("display_name")
    @Expose
    private String displayName;


    /**
     * A Boolean, so null when the key is absent, not false.
     */
    @SerializedName("spans_day")
    @Expose
    private Boolean spansDay;


    private String name;
    private String label;

    /**
     * The Id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The StartTime
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * The EndTime
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The PricingType
     */
    public void setPricingType(String pricingType) {
        this.pricingType = pricingType;
    }

    /**
     * The Fare
     */
    public void setFare(Integer fare) {
        this.fare = fare;
    }

    /**
     * The SpansDay
     */
    public void setSpansDay(Boolean spansDay) {
        this.spansDay = spansDay;
    }

    /**
     * The DisplayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The MinPassengers
     */
    public void setMinPassengers(Integer minPassengers) {
        this.minPassengers = minPassengers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        // Returns pricingType if set, else name, else null. For example, pricingType null and name
        // "flat" give "flat".
        return pricingType != null ? pricingType : name != null ? name : null;
    }


    public String getName() {
        // Returns displayName if set, else label, else null. For example, displayName "Peak" wins
        // over any label.
        return displayName != null ? displayName : label != null ? label : null;
    }
}
