/*
 * Loads the rider's scheduled rides and deletes single rides through the authenticated API,
 * reporting to the listener under TYPE_UPCOMING. A delete does not dispatch its own success; it
 * chains into loadScheduledRides, so the listener sees onStart again and then the refreshed list,
 * while a failed delete reports the error directly.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.ScheduledRide;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScheduledRidesService extends BaseService<ArrayList<ScheduledRide>> {

    public static int TYPE_UPCOMING = 1;
    public static int TYPE_PAST = 2;

    public void loadScheduledRides() {
        listener.onStart(TYPE_UPCOMING);
        restClient.getAuthenticatedApi().getScheduledRides(new Callback<ArrayList<ScheduledRide>>() {
            @Override
            public void success(ArrayList<ScheduledRide> rides, Response response) {
                dispatchSuccess(rides, TYPE_UPCOMING);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, TYPE_UPCOMING);
            }
        });
    }

    public void deleteScheduledRide(ScheduledRide ride) {
        // The list is loaded again once the ride is gone.
        restClient.getAuthenticatedApi().deleteScheduledRide(ride.getId(), new Callback<Void>() {
            @Override
            public void success(Void result, Response response) {
                loadScheduledRides();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed delete has no onStart before it, so the listener can get an error under
                // TYPE_UPCOMING without a matching start.
                dispatchError(error, TYPE_UPCOMING);
            }
        });
    }
}
