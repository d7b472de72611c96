/*
 * Holds one vehicle record as decoded by Gson. Every field is marked @Expose and mapped from its
 * snake_case key by @SerializedName. The accessors pass values through unchanged, and the nested
 * VehicleType enum fixes the wire names accepted for vehicle_type.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vehicle {

    /**
     * Ints and booleans here are primitive, so a missing key reads as 0 or false and cannot be
     * told apart from a sent zero or false.
     */
    @Expose
    private int id;
    @Expose
    @SerializedName("vehicle_pic_absolute_url")
    private String vehiclePicAbsoluteUrl;
    @Expose
    @SerializedName("num_riders")
    private int numRiders;
    @Expose
    @SerializedName("vehicle_color")
    private String vehicleColor;
    @Expose
    @SerializedName("vehicle_make")
    private String vehicleMake;
    /**
     * Declared Object, so the year keeps whatever JSON type arrives: a string stays a String and a
     * number becomes a Double, so 2018 reads back as 2018.0.
     */
    @Expose
    @SerializedName("vehicle_year")
    private Object vehicleYear;
    @Expose
    @SerializedName("taxi_company")
    private String taxiCompany;
    @Expose
    @SerializedName("vehicle_number")
    private String vehicleNumber;
    @Expose
    @SerializedName("license_plate_number")
    private String licensePlateNumber;
    /**
     * capacity, assignedPassengers and currentOccupancy are independent numbers. No accessor
     * derives one from another, and no setter caps one by another.
     */
    @Expose
    private int capacity;
    @Expose
    @SerializedName("assigned_passengers")
    private int assignedPassengers;
    @Expose
    @SerializedName("current_occupancy")
    private int currentOccupancy;
    /**
     * Gson leaves this null when the JSON string matches no VehicleType name.
     */
    @Expose
    @SerializedName("vehicle_type")
    private VehicleType vehicleType;
    @Expose
    @SerializedName("lift_equipped")
    private boolean liftEquipped;
    @Expose
    @SerializedName("bike_rack_equipped")
    private boolean bikeRackEquipped;
    /**
     * Kept as a plain number, not a nested object, and a missing key gives 0.
     */
    @Expose
    private int organization;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVehiclePicAbsoluteUrl() {
        return vehiclePicAbsoluteUrl;
    }

    public void setVehiclePicAbsoluteUrl(String vehiclePicAbsoluteUrl) {
        this.vehiclePicAbsoluteUrl = vehiclePicAbsoluteUrl;
    }

    public int getNumRiders() {
        return numRiders;
    }

    public void setNumRiders(int numRiders) {
        this.numRiders = numRiders;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public Object getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(Object vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getTaxiCompany() {
        return taxiCompany;
    }

    public void setTaxiCompany(String taxiCompany) {
        this.taxiCompany = taxiCompany;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssignedPassengers() {
        return assignedPassengers;
    }

    public void setAssignedPassengers(int assignedPassengers) {
        this.assignedPassengers = assignedPassengers;
    }

    public int getCurrentOccupancy() {
        return currentOccupancy;
    }

    public void setCurrentOccupancy(int currentOccupancy) {
        this.currentOccupancy = currentOccupancy;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public boolean isLiftEquipped() {
        return liftEquipped;
    }

    public void setLiftEquipped(boolean liftEquipped) {
        this.liftEquipped = liftEquipped;
    }

    public boolean isBikeRackEquipped() {
        return bikeRackEquipped;
    }

    public void setBikeRackEquipped(boolean bikeRackEquipped) {
        this.bikeRackEquipped = bikeRackEquipped;
    }

    public int getOrganization() {
        return organization;
    }

    public void setOrganization(int organization) {
        this.organization = organization;
    }

    /**
     * VEHICLE has no annotation, so it is read and written by its constant name "VEHICLE".
     * WALKING_ESCORT maps to the string "Walking Escort", which contains a space.
     */
    public enum VehicleType {
        VEHICLE, @SerializedName("Walking Escort")WALKING_ESCORT
    }

}
