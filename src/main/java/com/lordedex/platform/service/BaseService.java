/*
 * Holds the state every service shares and the common path for results. Nothing is delivered until
 * attach() sets active. dispatchSuccess and dispatchError then call onFinish before onSuccess or
 * onError; while detached they drop results, though errors are still printed.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.application.MyApplication;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClient;

import retrofit.RetrofitError;

public abstract class BaseService<T> {
    MyApplication application;
    /**
     * Starts false, so a service that is never attached reports no results.
     */
    boolean active;
    AuthPrefs authPrefs;
    SettingsPrefs settingsPrefs;
    RestClient restClient;

    // Listener
    protected ServiceListener listener;

    // True if error messages are passed to the listener
    protected boolean reportErrors = true;

    /**
     * Empty hook that each Impl's init calls after filling the fields above.
     */
    void setup() {}

    public void setListener(ServiceListener<T> listener) {
        this.listener = listener;
    }

    public void attach() {
        active = true;
    }

    public void detach() {
        active = false;
    }

    public void dispatchSuccess(T data, int requestType) {
        if (!active) {
            return;
        }

        listener.onFinish(requestType);
        listener.onSuccess(data, requestType);
    }

    public void dispatchError(RetrofitError error, int requestType) {
        error.printStackTrace();

        if (!active) {
            return;
        }

        listener.onFinish(requestType);
        if (reportErrors) {
            listener.onError(RestClient.getErrorMessage(error));
        }
    }
}
