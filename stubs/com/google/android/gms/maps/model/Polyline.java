// Stand-in for Google Play services' maps Polyline (the served maps needs androidx): a line kept by
// the stand-in GoogleMap until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final Runnable onChange;
    private boolean removed;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    /**
     * Google Maps' Polyline has no such query, and its points, color and width can be changed
     * there.
     */
    public boolean isRemoved() {
        return removed;
    }
}
