/*
 * Read-only: Gson sets both strings from shape_pt_lat and shape_pt_lng, and nothing here changes
 * them.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a bus trip's shape; coordinates come as decimal text.
 */
public class BusShape {
    @SerializedName("shape_pt_lat")
    private String shapePtLat;
    @SerializedName("shape_pt_lng")
    private String shapePtLng;

    public String getShapePtLat() {
        return shapePtLat;
    }

    public String getShapePtLng() {
        return shapePtLng;
    }
}
