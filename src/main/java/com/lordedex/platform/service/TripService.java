/*
 * Creates, cancels and fetches trips, each through the authenticated API with its own fixed
 * request type (create 1, cancel 2, get 3) and the shared BaseService dispatch path. No trip data
 * is stored locally; results go straight to the listener.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.Trip;
import com.lordedex.platform.util.DebugLog;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripService extends BaseService<Trip> {
    public void cancelTrip(int tripId) {
        final int requestType = 2;
        listener.onStart(requestType);

        // The cancel time is the device's current time printed by Joda's dateTimeNoMillis, that is
        // yyyy-MM-dd'T'HH:mm:ssZZ with the local zone offset and no fraction of a second.
        DateTime dateTime = new DateTime();
        String now = ISODateTimeFormat.dateTimeNoMillis().print(dateTime);

        restClient.getAuthenticatedApi().cancelTrip(tripId, now, "customer", new Callback<Trip>() {
            @Override
            public void success(Trip trip, Response response) {
                dispatchSuccess(trip, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }

    public void getTrip(int tripId) {
        DebugLog.logMethod("getTrip " + tripId);
        final int requestType = 3;
        listener.onStart(requestType);
        // getTrip reads nothing from AuthPrefs; only the trip id is sent.
        restClient.getAuthenticatedApi().getTrip(tripId, new Callback<Trip>() {
            @Override
            public void success(Trip trip, Response response) {
                dispatchSuccess(trip, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }

    /**
     * Params are sent unchanged to createTrip; keys and values are not checked here.
     */
    public void createTrip(HashMap<String, Object> params) {
        // The distinct request types here and in the other trip calls let one listener route all
        // three results.
        final int requestType = 1;
        listener.onStart(requestType);
        restClient.getAuthenticatedApi().createTrip(params, new Callback<Trip>() {
            @Override
            public void success(Trip trip, Response response) {
                dispatchSuccess(trip, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }
}
