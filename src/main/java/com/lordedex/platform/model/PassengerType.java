/*
 * Gson model; current_fare fills currentFare as a double, so a fare such as 2.50 arrives as a bare
 * number with no currency.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

public class PassengerType {
    private int id;
    private String label;
    @SerializedName("current_fare")
    private double currentFare;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public double getCurrentFare() {
        return currentFare;
    }
}
