// Stand-in for the directions client com.directions.route (its directions server cannot be had):
// the route runs straight from waypoint to waypoint; its distance is the length of that path on
// the sphere, its duration that distance at the travel mode's average speed.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    private final TravelMode travelMode;
    private final List<LatLng> waypoints;

    private Routing(Builder builder) {
        super(builder.listener);
        this.travelMode = builder.travelMode;
        this.waypoints = builder.waypoints;
    }

    @Override
    protected ArrayList<Route> route() throws RouteException {
        if (waypoints == null || waypoints.size() < 2) {
            throw new RouteException("At least two waypoints are needed");
        }
        double distance = SphericalUtil.computeLength(waypoints);
        ArrayList<Route> routes = new ArrayList<>();
        routes.add(new Route(new ArrayList<>(waypoints), (int) Math.round(distance / travelMode.metresPerSecond)));
        return routes;
    }

    public static class Builder {
        private TravelMode travelMode = TravelMode.DRIVING;
        private List<LatLng> waypoints;
        private RoutingListener listener;

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            this.waypoints = Arrays.asList(points);
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
