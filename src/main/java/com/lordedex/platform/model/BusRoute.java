/*
 * Gson model read from route_id, route_short_name and route_color. Every value stays a string,
 * including the colour, which must be converted before it can be used as an int colour.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

public class BusRoute {
    @SerializedName("route_id")
    private String routeId;
    @SerializedName("route_short_name")
    private String routeShortName;
    /**
     * "#RRGGBB".
     */
    @SerializedName("route_color")
    private String routeColor;

    public String getRouteId() {
        return routeId;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public String getRouteColor() {
        return routeColor;
    }
}
