// Stand-in for the directions client com.directions.route (its directions server cannot be had):
// the route task. It runs off the main thread and reports to its listener as the real task does.
package com.directions.route;

import android.os.AsyncTask;

import java.util.ArrayList;

public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

    /**
     * Only two modes here; the library also has bicycling and transit.
     */
    public enum TravelMode {
        DRIVING(13.9), WALKING(1.4);

        /** Average speed in metres per second, which turns a distance into a duration. */
        final double metresPerSecond;

        TravelMode(double metresPerSecond) {
            this.metresPerSecond = metresPerSecond;
        }
    }

    protected final RoutingListener listener;
    private RouteException error;

    protected AbstractRouting(RoutingListener listener) {
        this.listener = listener;
    }

    protected abstract ArrayList<Route> route() throws RouteException;

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onRoutingStart();
        }
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... voids) {
        try {
            return route();
        } catch (RouteException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (listener == null) {
            return;
        }
        if (routes == null) {
            listener.onRoutingFailure(error);
        } else {
            // Always 0 here; the library passes the index of its shortest route.
            listener.onRoutingSuccess(routes, 0);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onRoutingCancelled();
        }
    }
}
