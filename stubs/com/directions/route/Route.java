// Stand-in for the directions client com.directions.route (its directions server cannot be had):
// one route, its points and its duration in seconds.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    private final List<LatLng> points;
    private final int durationValue;

    public Route(List<LatLng> points, int durationValue) {
        this.points = points;
        this.durationValue = durationValue;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** For example "1 min" or "12 mins", rounded up to whole minutes. */
    public String getDurationText() {
        // Minutes only here, where the Directions text also names hours.
        int minutes = Math.max(1, (durationValue + 59) / 60);
        return minutes + (minutes == 1 ? " min" : " mins");
    }
}
