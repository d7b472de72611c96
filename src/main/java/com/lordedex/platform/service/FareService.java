/*
 * Requests a fare for the given coordinate map, which it sends unchanged, and reports the result
 * as request type 1 through the BaseService dispatch path.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.Fare;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FareService extends BaseService<Fare> {
    public void calculateFare(Map<String, String> coords) {
        final int requestType = 1;
        listener.onStart(requestType);

        // The keys and values of coords are whatever the caller built; nothing is checked here.
        restClient.getAuthenticatedApi().calculateFare(coords, new Callback<Fare>() {
            @Override
            public void success(Fare fare, Response response) {
                dispatchSuccess(fare, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }
}
