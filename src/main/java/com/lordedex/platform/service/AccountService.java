/*
 * Sends customer-verification and password-reset requests and reports each one through the shared
 * BaseService listener path, using the fixed request types 1, 2 and 3. Both verification calls
 * read the customer id from AuthPrefs, so they send 0 until loadCustomer has stored an id.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.ApiMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountService extends BaseService<ApiMessage> {
    public void verifyCustomer(final String code) {
        // The local request types let the listener tell verify (1), re-verify (2) and reset (3)
        // results apart.
        final int requestType = 1;
        // onStart fires before the request is sent, so setListener must have been called first.
        listener.onStart(requestType);
        restClient.getAuthenticatedApi().verifyCustomer(authPrefs.customerId().get(), code, new Callback<ApiMessage>() {
            @Override
            public void success(ApiMessage apiMessage, Response response) {
                dispatchSuccess(apiMessage, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }

    public void reVerifyCustomer(String phoneNumber) {
        final int requestType = 2;
        listener.onStart(requestType);
        // Same stored-id rule as verifyCustomer.
        restClient.getAuthenticatedApi().reVerifyCustomer(authPrefs.customerId().get(), phoneNumber, new Callback<ApiMessage>() {
            @Override
            public void success(ApiMessage apiMessage, Response response) {
                dispatchSuccess(apiMessage, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }

    public void resetPassword(String email) {
        final int requestType = 3;
        listener.onStart(requestType);
        // Goes through the public API and reads no stored state, so it does not depend on what
        // AuthPrefs holds.
        restClient.getPublicApi().resetPassword(email, new Callback<ApiMessage>() {
            @Override
            public void success(ApiMessage apiMessage, Response response) {
                dispatchSuccess(apiMessage, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }
}
