/*
 * Holds one task as decoded by Gson, with every field marked @Expose. The trip key may carry
 * either a whole trip object or a plain id, so it is stored as raw JSON. getTrip decodes the
 * object form into a Trip, and getTripasInt reads the id form. getCheckSum fingerprints the task
 * from its id and its trip state string, plus the dispatcher and rider comments when a full trip
 * is present.
 */
package com.lordedex.platform.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TripTask {

    @Expose
    private String action;
    @Expose
    @SerializedName("trip_state_updated")
    private String tripStateUpdated;
    /**
     * Written by setTripState and read only by getCheckSum, because no getter returns it.
     */
    @Expose
    @SerializedName("trip_state")
    private String tripState;
    @Expose
    @SerializedName("display_address")
    private String displayAddress;
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName("customer_name")
    private String customerName;
    @Expose
    @SerializedName("scheduled_time")
    private String scheduledTime;
    /**
     * The field is named isScheduled, which is why the setter is setIsScheduled while the getter
     * is isScheduled().
     */
    @Expose
    @SerializedName("is_scheduled")
    private boolean isScheduled;
    @Expose
    @SerializedName("dispatcher_comments")
    private String dispatcherComments;
    @Expose
    @SerializedName("rider_comments")
    private String riderComments;
    /**
     * The primitives here and below (numPassengers, lat, lng, the flags) default to 0 or false
     * when the key is absent. The boxed Integers stay null.
     */
    @Expose
    @SerializedName("num_passengers")
    private int numPassengers;
    @Expose
    @SerializedName("bike_rack_requested")
    private boolean bikeRackRequested;
    @Expose
    @SerializedName("lift_requested")
    private boolean liftRequested;
    @Expose
    @SerializedName("rider_name")
    private String riderName;
    @Expose
    private double lat;
    @Expose
    private double lng;
    @Expose
    private Integer id;
    @Expose
    private Integer index;
    @Expose
    @SerializedName("estimated_duration")
    private Integer estimatedDuration;
    @Expose
    private Integer driver;
    @Expose
    @SerializedName("external_id")
    private String externalId;
    /**
     * Holds either a JSON object (a full trip) or a primitive id. Each of the two readers below
     * handles one form and returns a fallback for the other.
     */
    @Expose
    private JsonElement trip;
    @Expose
    private Integer organization;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public void setTripState(String tripState) {
        this.tripState = tripState;
    }

    public String getTripStateUpdated() {
        return tripStateUpdated;
    }

    public void setTripStateUpdated(String tripStateUpdated) {
        this.tripStateUpdated = tripStateUpdated;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDispatcherComments() {
        return dispatcherComments;
    }

    public void setDispatcherComments(String dispatcherComments) {
        this.dispatcherComments = dispatcherComments;
    }

    public String getRiderComments() {
        return riderComments;
    }

    public void setRiderComments(String riderComments) {
        this.riderComments = riderComments;
    }

    public int getNumPassengers() {
        return numPassengers;
    }

    public void setNumPassengers(int numPassengers) {
        this.numPassengers = numPassengers;
    }

    public boolean isLiftRequested() {
        return liftRequested;
    }

    public void setLiftRequested(boolean liftRequested) {
        this.liftRequested = liftRequested;
    }

    public boolean isBikeRackRequested() {
        return bikeRackRequested;
    }

    public void setBikeRackRequested(boolean bikeRackRequested) {
        this.bikeRackRequested = bikeRackRequested;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public String getRiderName() {
        return riderName;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getEstimatedDuration() {
        return estimatedDuration;
    }

    public void setEstimatedDuration(Integer estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    public Integer getDriver() {
        return driver;
    }

    public void setDriver(Integer driver) {
        this.driver = driver;
    }

    /**
     * Calls isJsonObject on trip directly, so trip must be non-null. A primitive id yields null.
     * An object is decoded into a new Trip on every call, so changes to the returned Trip are not
     * kept.
     */
    public Trip getTrip() {
        if (trip.isJsonObject()) {
            Gson gson = new Gson();
            return gson.fromJson(trip, Trip.class);
        } else {
            return null;
        }

    }

    /**
     * Returns the id form of trip: a stored 57 gives 57 and a stored object gives 0. A stored
     * string such as "57" is parsed by getAsInt, while a non-numeric string throws
     * NumberFormatException. As with getTrip, trip must be non-null.
     */
    public int getTripasInt() {
        if (trip.isJsonPrimitive()) {
            return trip.getAsInt();
        } else {
            return 0;
        }
    }

    public void setTrip(JsonElement trip) {
        this.trip = trip;
    }

    public Integer getOrganization() {
        return organization;
    }

    public void setOrganization(Integer organization) {
        this.organization = organization;
    }

    public int getCheckSum() {
        // Uses seeds 17 and 37. Because id and tripState go in first, a change in the state string
        // alters the value even when the comments are identical.
        HashCodeBuilder chkSum = new HashCodeBuilder(17, 37).append(id).append(tripState);
        // the trip may be sent as a plain id, in which case there are no comments to include
        Trip tripObj = getTrip();
        // Comments are hashed as char arrays, dispatcher before rider. An empty comment appends no
        // characters, so null and "" give the same checksum. The whole trip is deserialized once
        // on each call.
        if(tripObj != null && tripObj.getDispatcherComments() != null) {
            chkSum.append(tripObj.getDispatcherComments().toCharArray());
        }
        if(tripObj != null && tripObj.getRiderComments() != null) {
            chkSum.append(tripObj.getRiderComments().toCharArray());
        }

        return chkSum.toHashCode();
    }

}
