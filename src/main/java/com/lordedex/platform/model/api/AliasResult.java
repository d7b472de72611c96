/*
 * distance is a boxed Double, so null means no distance was sent, while the other numbers default
 * to 0.
 */
package com.lordedex.platform.model.api;

/**
 * A named place from the alias search; distance in meters from the searched point, when known.
 */
public class AliasResult {
    private String name;
    private String address;
    private double lat;
    private double lng;
    private Double distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * Takes a primitive, so this setter can never put distance back to null.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }
}
