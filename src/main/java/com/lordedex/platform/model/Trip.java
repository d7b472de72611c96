/*
 * Holds one trip record read from JSON by Gson. Each @SerializedName maps a snake_case key onto a
 * field, and the getters and setters pass field values through unchanged. Driver and customer stay
 * as raw JSON until getDriver or getCustomer decodes them on request. Three helpers work from the
 * stored fields: getCheckSum fingerprints the id plus the state timestamp, while hasComment and
 * getComments inspect the dispatcher and rider comment strings. Timestamps and ETAs are kept as
 * the strings received, and nothing here parses or orders them.
 */
package com.lordedex.platform.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.lordedex.platform.model.api.Payment;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Trip {
    /**
     * Primitive, so a payload without an id leaves it at 0 rather than null.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Boxed, so an absent key stays null. The primitive boolean flags below default to false
     * instead.
     */
    @SerializedName("num_passengers")
    private Integer numPassengers;
    @SerializedName("bike_rack_requested")
    private boolean bikeRackRequested;
    @SerializedName("lift_requested")
    private boolean liftRequested;
    @SerializedName("complete_start_address")
    private Address completeStartAddress;
    @SerializedName("complete_end_address")
    private Address completeEndAddress;
    /**
     * This and the later timestamps are stored as the raw strings received, and no format is
     * checked.
     */
    @SerializedName("request_created_at")
    private String requestCreatedAt;
    @SerializedName("cancelled_at")
    private String cancelledAt;
    @SerializedName("cancelled_reason")
    String cancelledReason;


    /**
     * Two pairs of PlatformLocation are kept: the current start and end, and the original_* ones.
     * No method here copies one pair into the other.
     */
    @SerializedName("end_location")
    private PlatformLocation endLocation;
    @SerializedName("start_location")
    private PlatformLocation startLocation;
    @SerializedName("original_start_location")
    private PlatformLocation originalStartLocation;
    @SerializedName("original_end_location")
    private PlatformLocation originalEndLocation;

    private State state;
    @SerializedName("state_updated_at")
    private String stateUpdatedAt;

    @SerializedName("accepted_at")
    private String acceptedAt;
    @SerializedName("arrived_at")
    private String arrivedAt;
    @SerializedName("no_show_at")
    private String noShowAt;
    /**
     * Primitive int, so a missing key reads as 0.
     */
    @SerializedName("no_show_time_limit")
    int noShowTimeLimit;
    @SerializedName("pickedup_at")
    private String pickedupAt;
    @SerializedName("dropped_off_at")
    private String droppedOffAt;
    @SerializedName("eta_to_pickup")
    private String etaToPickup;
    @SerializedName("eta_to_destination")
    private String etaToDestination;


    /**
     * Held as raw JsonElement rather than Customer and Driver, so the key can carry a full object
     * or another JSON value without breaking deserialization. The getters decode only the object
     * form.
     */
    private JsonElement customer;
    private JsonElement driver;
    @SerializedName("is_next_task")
    private boolean nextTask;
    @SerializedName("is_scheduled")
    private boolean scheduled;

    /**
     * Declared Object, so Gson picks the Java type from the JSON value: a string stays a String, a
     * number becomes a Double, and an object becomes a map.
     */
    @SerializedName("driver_type")
    private Object driverType;
    @SerializedName("wait_time")
    private Integer waitTime;
    @SerializedName("travel_time")
    private Integer travelTime;

    @SerializedName("distance_travelled")
    private Integer distanceTravelled;

    /**
     * Same Object mapping as driverType, so a rating sent as 4 reads back as the Double 4.0.
     */
    @SerializedName("customer_rating")
    private Object customerRating;
    @SerializedName("rider_comments")
    private String riderComments;
    @SerializedName("dispatcher_comments")
    private String dispatcherComments;

    private boolean walkon;
    private Payment payment;

    @SerializedName("is_completed")
    private boolean completed;

    /**
     * Boxed Doubles, so missing coordinates stay null and must be checked before unboxing.
     */
    @SerializedName("start_lat")
    private Double startLat;
    @SerializedName("start_lng")
    private Double startLng;
    @SerializedName("end_lat")
    private Double endLat;
    @SerializedName("end_lng")
    private Double endLng;
    @SerializedName("start_address")
    String startAddress;
    @SerializedName("end_address")
    String endAddress;

    @SerializedName("locations_optimized")
    boolean locationsOptimized;

    /**
     * Kept as raw JSON, and no method here inspects its shape.
     */
    @SerializedName("task_route")
    JsonElement taskRoute;

    /**
     * Decodes the stored JSON with a new Gson on each call, so every call returns a fresh Driver
     * and edits to it are not written back. A null field or any non-object value, such as a bare
     * number, gives null, because instanceof JsonObject is false for both.
     */
    public Driver getDriver() {
        if (driver instanceof JsonObject) {
            Gson gson = new Gson();
            return gson.fromJson(driver, Driver.class);
        } else {
            return null;
        }
    }

    /**
     * Accepts any element, but getDriver later returns null unless the element is a JsonObject.
     */
    public void setDriver(JsonElement driver) {
        this.driver = driver;
    }

    /**
     * Works like getDriver: it builds a new Customer on each call and returns null unless the
     * stored value is a JSON object.
     */
    public Customer getCustomer() {

        if (customer instanceof JsonObject) {
            Gson gson = new Gson();
            return gson.fromJson(customer, Customer.class);
        } else {
            return null;
        }
    }

    public void setCustomer(JsonElement customer) {
        this.customer = customer;
    }

    public PlatformLocation getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(PlatformLocation startLocation) {
        this.startLocation = startLocation;
    }

    public PlatformLocation getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(PlatformLocation endLocation) {
        this.endLocation = endLocation;
    }


    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getStateUpdatedAt() {
        return stateUpdatedAt;
    }

    public void setStateUpdatedAt(String stateUpdatedAt) {
        this.stateUpdatedAt = stateUpdatedAt;
    }

    public boolean isNextTask() {
        return nextTask;
    }

    public void setNextTask(boolean nextTask) {
        this.nextTask = nextTask;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }


    public String getRequestCreatedAt() {
        return requestCreatedAt;
    }

    public void setRequestCreatedAt(String requestCreatedAt) {
        this.requestCreatedAt = requestCreatedAt;
    }

    public String getCancelledAt() {
        return cancelledAt;
    }

    public void setCancelledAt(String cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public Object getDriverType() {
        return driverType;
    }

    public void setDriverType(Object driverType) {
        this.driverType = driverType;
    }


    /**
     * Each constant is read from and written as the wire name in its annotation; for example,
     * "driver_arrived" becomes ARRIVED. Gson leaves state null when the string matches none of
     * them.
     */
    public enum State {
        @SerializedName("matched")MATCHED,
        @SerializedName("driver_arrived")ARRIVED,
        @SerializedName("picked_up")PICKEDUP,
        @SerializedName("dropped_off")DROPPEDOFF,
        @SerializedName("cancelled")CANCELLED,
        @SerializedName("new")NEW
    }

    public String getAcceptedAt() {
        return acceptedAt;
    }

    public void setAcceptedAt(String acceptedAt) {
        this.acceptedAt = acceptedAt;
    }

    public String getArrivedAt() {
        return arrivedAt;
    }

    public void setArrivedAt(String arrivedAt) {
        this.arrivedAt = arrivedAt;
    }

    public String getNoShowAt() {
        return noShowAt;
    }

    public void setNoShowAt(String noShowAt) {
        this.noShowAt = noShowAt;
    }

    public String getPickedupAt() {
        return pickedupAt;
    }

    public void setPickedupAt(String pickedupAt) {
        this.pickedupAt = pickedupAt;
    }

    public Integer getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime = waitTime;
    }

    public Integer getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(Integer travelTime) {
        this.travelTime = travelTime;
    }

    public String getDroppedOffAt() {
        return droppedOffAt;
    }

    public void setDroppedOffAt(String droppedOffAt) {
        this.droppedOffAt = droppedOffAt;
    }

    public Integer getNumPassengers() {
        return numPassengers;
    }

    public void setNumPassengers(Integer numPassengers) {
        this.numPassengers = numPassengers;
    }

    public Integer getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(Integer distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public boolean isBikeRackRequested() {
        return bikeRackRequested;
    }

    public void setBikeRackRequested(boolean bikeRackRequested) {
        this.bikeRackRequested = bikeRackRequested;
    }

    public boolean isLiftRequested() {
        return liftRequested;
    }

    public void setLiftRequested(boolean liftRequested) {
        this.liftRequested = liftRequested;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public Object getCustomerRating() {
        return customerRating;
    }

    public void setCustomerRating(Object customerRating) {
        this.customerRating = customerRating;
    }

    public String getRiderComments() {
        return riderComments;
    }

    public void setRiderComments(String riderComments) {
        this.riderComments = riderComments;
    }

    public String getDispatcherComments() {
        return dispatcherComments;
    }

    public void setDispatcherComments(String dispatcherComments) {
        this.dispatcherComments = dispatcherComments;
    }

    public String getEtaToDestination() {
        return etaToDestination;
    }

    public void setEtaToDestination(String etaToDestination) {
        this.etaToDestination = etaToDestination;
    }

    public String getEtaToPickup() {
        return etaToPickup;
    }

    public void setEtaToPickup(String etaToPickup) {
        this.etaToPickup = etaToPickup;
    }

    public boolean isWalkon() {
        return walkon;
    }

    public void setWalkon(boolean walkon) {
        this.walkon = walkon;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Address getCompleteEndAddress() {
        return completeEndAddress;
    }

    public void setCompleteEndAddress(Address completeEndAddress) {
        this.completeEndAddress = completeEndAddress;
    }

    public Address getCompleteStartAddress() {
        return completeStartAddress;
    }

    public void setCompleteStartAddress(Address completeStartAddress) {
        this.completeStartAddress = completeStartAddress;
    }

    public Double getStartLat() {
        return startLat;
    }

    public void setStartLat(Double startLat) {
        this.startLat = startLat;
    }

    public Double getStartLng() {
        return startLng;
    }

    public void setStartLng(Double startLng) {
        this.startLng = startLng;
    }

    public Double getEndLat() {
        return endLat;
    }

    public void setEndLat(Double endLat) {
        this.endLat = endLat;
    }

    public Double getEndLng() {
        return endLng;
    }

    public void setEndLng(Double endLng) {
        this.endLng = endLng;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public boolean isLocationsOptimized() {
        return locationsOptimized;
    }

    public void setLocationsOptimized(boolean locationsOptimized) {
        this.locationsOptimized = locationsOptimized;
    }

    public PlatformLocation getOriginalStartLocation() {
        return originalStartLocation;
    }

    public void setOriginalStartLocation(PlatformLocation originalStartLocation) {
        this.originalStartLocation = originalStartLocation;
    }

    public PlatformLocation getOriginalEndLocation() {
        return originalEndLocation;
    }

    public void setOriginalEndLocation(PlatformLocation originalEndLocation) {
        this.originalEndLocation = originalEndLocation;
    }

    public String getCancelledReason() {
        return cancelledReason;
    }

    public void setCancelledReason(String cancelledReason) {
        this.cancelledReason = cancelledReason;
    }

    public JsonElement getTaskRoute() {
        return taskRoute;
    }

    public void setTaskRoute(JsonElement taskRoute) {
        this.taskRoute = taskRoute;
    }

    public int getNoShowTimeLimit() {
        return noShowTimeLimit;
    }

    public void setNoShowTimeLimit(int noShowTimeLimit) {
        this.noShowTimeLimit = noShowTimeLimit;
    }

    /**
     * Combines only id and stateUpdatedAt through HashCodeBuilder with seeds 45 and 73. The value
     * changes when either input changes and stays the same when any other field, such as comments
     * or locations, is edited. A null stateUpdatedAt is accepted. Different inputs can collide, so
     * equal checksums do not prove equal trips.
     */
    public int getCheckSum() {
        HashCodeBuilder chkSum = new HashCodeBuilder(45, 73).append(id).append(stateUpdatedAt);
        return chkSum.toHashCode();
    }

    /**
     * True when at least one comment has any character. A comment of only spaces counts, while
     * null and "" do not.
     */
    public boolean hasComment() {
        return ((this.dispatcherComments != null && !this.dispatcherComments.isEmpty()) ||
                (this.riderComments != null && !this.riderComments.isEmpty()));
    }

    /**
     * Dispatcher text comes first and ends with a newline, and rider text follows without one. For
     * example, dispatcher "Gate 4" with a null rider comment gives "Dispatch: Gate 4\n", and
     * neither comment gives "". The non-empty test matches hasComment, so hasComment is true
     * exactly when this returns a non-empty string.
     */
    public String getComments() {
        StringBuilder commentStr = new StringBuilder();
        if (this.dispatcherComments != null && this.dispatcherComments.length() > 0) {
            commentStr.append("Dispatch: " + this.dispatcherComments + "\n");
        }
        if (this.riderComments != null && this.riderComments.length() > 0) {
            commentStr.append("Rider: " + this.riderComments);
        }
        return commentStr.toString();
    }
}
