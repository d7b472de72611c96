/*
 * Gson model of one scheduled transit trip: its route, whether it runs by frequency, and its id,
 * headsign and shape strings. Getters and setters only pass values through, with no checks or
 * conversion. Fields typed Object take whatever JSON value the server sends.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BusTrip {
    @SerializedName("route")
    @Expose
    private BusRoute route;
    /**
     * A primitive boolean, so a missing or null "is_frequency_based" key leaves it false. Nothing
     * can tell that apart from an explicit false.
     */
    @SerializedName("is_frequency_based")
    @Expose
    private boolean isFrequencyBased;
    @SerializedName("trip_id")
    @Expose
    private String tripId;
    @SerializedName("trip_headsign")
    @Expose
    private String tripHeadsign;
    /**
     * Gson fills an Object field with a String, Double, Boolean, ArrayList or map, following the
     * JSON value's kind. A missing key or JSON null leaves it null.
     */
    @SerializedName("trip_short_name")
    @Expose
    private Object tripShortName;
    @SerializedName("direction_id")
    @Expose
    private Object directionId;
    @SerializedName("block_id")
    @Expose
    private Object blockId;
    @SerializedName("shape_id")
    @Expose
    private String shapeId;
    @SerializedName("wheelchair_accessible")
    @Expose
    private Object wheelchairAccessible;

    /**
     *
     * @return
     * The route
     */
    public BusRoute getRoute() {
        return route;
    }

    /**
     *
     * @param route
     * The route
     */
    public void setRoute(BusRoute route) {
        this.route = route;
    }

    /**
     *
     * @return
     * The isFrequencyBased
     */
    public boolean isIsFrequencyBased() {
        // Plain read of the primitive. It is false unless the JSON or setIsFrequencyBased set it
        // true.
        return isFrequencyBased;
    }

    /**
     *
     * @param isFrequencyBased
     * The is_frequency_based
     */
    public void setIsFrequencyBased(boolean isFrequencyBased) {
        this.isFrequencyBased = isFrequencyBased;
    }

    /**
     *
     * @return
     * The tripId
     */
    public String getTripId() {
        return tripId;
    }

    /**
     *
     * @param tripId
     * The trip_id
     */
    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     *
     * @return
     * The tripHeadsign
     */
    public String getTripHeadsign() {
        return tripHeadsign;
    }

    /**
     *
     * @param tripHeadsign
     * The trip_headsign
     */
    public void setTripHeadsign(String tripHeadsign) {
        this.tripHeadsign = tripHeadsign;
    }

    /**
     *
     * @return
     * The tripShortName
     */
    public Object getTripShortName() {
        // Returns the raw Object as Gson built it. Callers must check its type before use, as a
        // number arrives as a Double, not an Integer.
        return tripShortName;
    }

    /**
     *
     * @param tripShortName
     * The trip_short_name
     */
    public void setTripShortName(Object tripShortName) {
        this.tripShortName = tripShortName;
    }

    /**
     *
     * @return
     * The directionId
     */
    public Object getDirectionId() {
        // Same rule as getTripShortName: a Double for a numeric direction, null if absent.
        return directionId;
    }

    /**
     *
     * @param directionId
     * The direction_id
     */
    public void setDirectionId(Object directionId) {
        this.directionId = directionId;
    }

    /**
     *
     * @return
     * The blockId
     */
    public Object getBlockId() {
        return blockId;
    }

    /**
     *
     * @param blockId
     * The block_id
     */
    public void setBlockId(Object blockId) {
        this.blockId = blockId;
    }

    /**
     *
     * @return
     * The shapeId
     */
    public String getShapeId() {
        return shapeId;
    }

    /**
     *
     * @param shapeId
     * The shape_id
     */
    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    /**
     *
     * @return
     * The wheelchairAccessible
     */
    public Object getWheelchairAccessible() {
        // Raw Object as well. It may be a number, a boolean or null, depending on what the server
        // sends.
        return wheelchairAccessible;
    }

    /**
     *
     * @param wheelchairAccessible
     * The wheelchair_accessible
     */
    public void setWheelchairAccessible(Object wheelchairAccessible) {
        this.wheelchairAccessible = wheelchairAccessible;
    }
}
