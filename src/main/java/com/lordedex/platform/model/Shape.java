/*
 * Gson reads polygon_path into a list of corners; the list is null when the key is missing.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Shape {
    @SerializedName("polygon_path")
    private ArrayList<PolygonPath> polygonPath;

    public ArrayList<PolygonPath> getPolygonPath() {
        return polygonPath;
    }
}
