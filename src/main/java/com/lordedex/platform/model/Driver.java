package com.lordedex.platform.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordedex.platform.model.api.Rating;

/**
 * Gson model of a driver as returned by the API.
 */
public class Driver {
    @Expose
    private Integer id;
    @Expose
    private Vehicle vehicle;
    @Expose
    @SerializedName("is_available")
    private Boolean isAvailable;
    @Expose
    @SerializedName("in_trip")
    private Boolean inTrip;
    @Expose
    @SerializedName("full_name")
    private String fullName;
    @Expose
    private Gps gps;
    @Expose
    private String state;
    @Expose
    private Rating rating;
    @SerializedName("is_accepting_new_trips")
    boolean isAcceptingNewTrips;
    @SerializedName("profile_pic_absolute_url")
    String profilePicAbsoluteUrl;

    /**
     * Kept as a raw JsonElement and only turned into a User by getUser.
     */
    private JsonElement user;

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The vehicle
     */
    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     *
     * @param vehicle
     * The vehicle
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     *
     * @return
     * The isAvailable
     */
    public Boolean getIsAvailable() {
        return isAvailable;
    }

    /**
     *
     * @param isAvailable
     * The is_available
     */
    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     *
     * @return
     * The inTrip
     */
    public Boolean getInTrip() {
        return inTrip;
    }

    /**
     *
     * @param inTrip
     * The in_trip
     */
    public void setInTrip(Boolean inTrip) {
        this.inTrip = inTrip;
    }

    /**
     *
     * @return
     * The fullName
     */
    public String getFullName() {
        return fullName;
    }

    /**
     *
     * @param fullName
     * The full_name
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     *
     * @return
     * The gps
     */
    public Gps getGps() {
        return gps;
    }

    /**
     *
     * @param gps
     * The gps
     */
    public void setGps(Gps gps) {
        this.gps = gps;
    }

    /**
     *
     * @return
     * The state
     */
    public String getState() {
        return state;
    }

    /**
     *
     * @param state
     * The state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     *
     * @return
     * The rating
     */
    public Rating getRating() {
            return rating;
    }

    /**
     *
     * @param rating
     * The rating
     */
    public void setRating(Rating rating) {
        this.rating = rating;
    }

    /**
     * Shares isAvailable with getIsAvailable and setIsAvailable, so both pairs read and write the
     * same value.
     */
    public Boolean getAvailable() {
        return isAvailable;
    }

    public void setAvailable(Boolean available) {
        isAvailable = available;
    }

    public String getProfilePicAbsoluteUrl() {
        return profilePicAbsoluteUrl;
    }

    public void setProfilePicAbsoluteUrl(String profilePicAbsoluteUrl) {
        this.profilePicAbsoluteUrl = profilePicAbsoluteUrl;
    }

    /**
     * Each call parses a new User; a missing user, or any value that is not a JSON object, gives
     * null.
     */
    public User getUser() {
        if (user != null && user.isJsonObject()) {
            return new Gson().fromJson(user, User.class);
        }
        return null;
    }

    public void setUser(JsonElement user) {
        this.user = user;
    }

    public boolean isAcceptingNewTrips() {
        return isAcceptingNewTrips;
    }

    public void setAcceptingNewTrips(boolean acceptingNewTrips) {
        isAcceptingNewTrips = acceptingNewTrips;
    }
}
