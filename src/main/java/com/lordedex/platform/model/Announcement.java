/*
 * Read-only Gson model: message and route map by their own names, and forEntireSystem comes from
 * for_entire_system. A key missing from the JSON leaves route null and forEntireSystem false.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bus service message, for the whole system or for one route.
 */
public class Announcement {
    private String message;
    @SerializedName("for_entire_system")
    private boolean forEntireSystem;
    private BusRoute route;

    public String getMessage() {
        return message;
    }

    public boolean isForEntireSystem() {
        return forEntireSystem;
    }

    public BusRoute getRoute() {
        return route;
    }
}
