/*
 * Read-only Gson model. lat and lng are doubles, display_name, stop_pic_url and extra_directions
 * map to camelCase fields, and heading keeps its own name. String fields are null when their keys
 * are missing, and both coordinates are then 0.0.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * A trip's pickup or drop-off point, with what the rider needs to find it.
 */
public class PlatformLocation {
    private double lat;
    private double lng;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("stop_pic_url")
    private String stopPicUrl;
    private String heading;
    @SerializedName("extra_directions")
    private String extraDirections;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStopPicUrl() {
        return stopPicUrl;
    }

    public String getHeading() {
        return heading;
    }

    public String getExtraDirections() {
        return extraDirections;
    }
}
