/*
 * Sends trip ratings and free-text feedback through the authenticated REST API, each request
 * passing an anonymous Retrofit callback. postFeedback brackets its request with the listener's
 * onStart and then dispatchSuccess or dispatchError, all under the POST_FEEDBACK code so the
 * listener can tell this request apart from others.
 */
package com.lordedex.platform.service;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackService extends BaseService<Void> {

    public static int RATE_TRIP = 1;
    public static int POST_FEEDBACK = 2;

    public void rateTrip(int tripId, int rating, String feedback) {
        restClient.getAuthenticatedApi().rateTrip(tripId, rating, feedback, new Callback<Void>() {
            @Override
            public void success(Void object, Response response) {
                handleSuccess(object, response);
            }

            public void handleSuccess(Void object, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void postFeedback(String feedback) {
        listener.onStart(POST_FEEDBACK);

        // getOr(0) sends 0 as the customer id when no id is stored in the auth preferences.
        restClient.getAuthenticatedApi().postFeedback(authPrefs.getCustomerId().getOr(0), feedback, new Callback<Void>() {
            @Override
            public void success(Void object, Response response) {
                handleSuccess(object, response);
            }

            public void handleSuccess(Void object, Response response) {
                // The empty Void body is forwarded together with the POST_FEEDBACK code.
                dispatchSuccess(object, POST_FEEDBACK);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, POST_FEEDBACK);
            }
        });
    }

}
