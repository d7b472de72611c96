// Stand-in for the connectivity library's entry point, ConnectionBuddy (the real package is not
// served). It watches the system's CONNECTIVITY_ACTION broadcasts and reads the state from
// ConnectivityManager.
package com.zplesac.connectionbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zplesac.connectionbuddy.cache.ConnectionBuddyCache;
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;
import com.zplesac.connectionbuddy.models.ConnectivityState;
import com.zplesac.connectionbuddy.models.ConnectivityStrength;

import java.util.HashMap;
import java.util.Map;

public class ConnectionBuddy {
    private static final ConnectionBuddy instance = new ConnectionBuddy();

    private ConnectionBuddyConfiguration configuration;
    private final Map<Object, BroadcastReceiver> receivers = new HashMap<>();

    public static ConnectionBuddy getInstance() {
        return instance;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The listener hears each change of state for this object. */
    public void registerForConnectivityEvents(final Object object, final ConnectivityChangeListener listener) {
        if (receivers.containsKey(object)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyChange(object, listener);
            }
        };
        receivers.put(object, receiver);
        configuration.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (configuration.notifyImmediately) {
            notifyChange(object, listener);
        }
    }

    public void unregisterFromConnectivityEvents(Object object) {
        BroadcastReceiver receiver = receivers.remove(object);
        if (receiver != null) {
            configuration.context.unregisterReceiver(receiver);
        }
    }

    public boolean hasNetworkConnection() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) configuration.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    private void notifyChange(Object object, ConnectivityChangeListener listener) {
        NetworkInfo info = activeNetwork();
        boolean connected = info != null && info.isConnected();
        if (connected && (info.getType() == ConnectivityManager.TYPE_WIFI ? !configuration.wifiChanges : !configuration.mobileChanges)) {
            return;
        }
        ConnectivityStrength strength = ConnectivityStrength.UNDEFINED;
        if (connected && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) configuration.context.getSystemService(Context.WIFI_SERVICE);
            strength = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 3) == 0
                    ? ConnectivityStrength.POOR : ConnectivityStrength.GOOD;
        }
        ConnectivityState state = connected
                ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED;
        if (ConnectionBuddyCache.changed(object, state)) {
            listener.onConnectionChange(new ConnectivityEvent(state, strength));
        }
    }
}
