/*
 * Fetches the list of service regions through the public API, rather than the authenticated one
 * the other services use, and reports start, success and failure to the listener under whatever
 * requestCode the caller passes. The code is final so the anonymous callback can capture it,
 * letting callers run several fetches and tell the results apart.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.ServiceRegion;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceRegionService extends BaseService<ArrayList<ServiceRegion>> {

    public void fetchServiceRegions(final int requestCode) {
        listener.onStart(requestCode);

        restClient.getPublicApi().getServiceRegions(new Callback<ArrayList<ServiceRegion>>() {
            @Override
            public void success(ArrayList<ServiceRegion> object, Response response) {
                handleSuccess(object, response);
            }

            public void handleSuccess(ArrayList<ServiceRegion> object, Response response) {
                    dispatchSuccess(object, requestCode);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestCode);
            }
        });
    }
}
