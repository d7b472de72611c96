/*
 * Fetches the service hours from the authenticated API and reports the result to the listener.
 * Start, success and failure are all tagged with requestCode, which stays 0 unless code in the
 * package changes this package-private field before fetchInService is called.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.ServiceHours;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InServiceService extends BaseService<ServiceHours> {

    int requestCode = 0;

    public void fetchInService() {
        listener.onStart(requestCode);
        restClient.getAuthenticatedApi().getInService(new Callback<ServiceHours>() {
            @Override
            public void success(ServiceHours serviceHours, Response response) {
                handleSuccess(serviceHours, response);
            }

            public void handleSuccess(ServiceHours serviceHours, Response response) {
                dispatchSuccess(serviceHours, requestCode);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestCode);
            }
        });
    }
}
