// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (the Play
// services host is absent here). Connecting checks that the services are available on the device
// and reports the outcome to the listeners on the main looper, as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final Map<Api, Object> apiOptions = new HashMap<>();
        private FragmentActivity autoManageActivity;
        private int autoManageId;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is ignored here, so connecting never depends on which APIs were added, while
         * Play services connects each added API.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api api, O options) {
            apiOptions.put(api, options);
            return this;
        }

        /** An auto-managed client connects at once; an activity can hold a client id only once. */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            Set<Integer> ids = AUTO_MANAGED.get(activity);
            if (ids == null) {
                ids = new HashSet<>();
                AUTO_MANAGED.put(activity, ids);
            }
            if (!ids.add(clientId)) {
                throw new IllegalStateException("Already managing a GoogleApiClient with id " + clientId);
            }
            autoManageActivity = activity;
            autoManageId = clientId;
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) {
                // Here an auto-managed client connects as soon as it is built, while Play services
                // connects it when the activity starts and disconnects it when the activity stops.
                client.connect();
            }
            return client;
        }
    }

    private static final Map<FragmentActivity, Set<Integer>> AUTO_MANAGED = new WeakHashMap<>();

    private final Context context;
    private final Map<Api, Object> apiOptions;
    private final int autoManageId;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile boolean connecting;

    protected GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apiOptions = builder.apiOptions;
        this.autoManageId = builder.autoManageId;
        this.callbacks = builder.callbacks;
        this.failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (code == ConnectionResult.SUCCESS) {
                    connected = true;
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(code));
                    }
                }
            }
        });
    }

    /** The options the client was built with for the given API, or null. */
    public Object getApiOptions(Api api) {
        return apiOptions.get(api);
    }

    /** Releases this client's id in the activity and disconnects. */
    public void stopAutoManage(FragmentActivity activity) {
        Set<Integer> ids = AUTO_MANAGED.get(activity);
        if (ids != null) {
            ids.remove(autoManageId);
        }
        disconnect();
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
