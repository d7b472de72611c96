// Stand-in for the connectivity library's entry point (the app calls it under the obfuscated name
// com.zplesac.connectionbuddy.a_2; the real package is not served). It watches the system's
// CONNECTIVITY_ACTION broadcasts and reads the state from ConnectivityManager.
package com.zplesac.connectionbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final a_2 instance = new a_2();

    private b_2 configuration;
    private final Map<Object, BroadcastReceiver> receivers = new HashMap<>();

    /** getInstance */
    public static a_2 a() {
        return instance;
    }

    /** init */
    public void a(b_2 configuration) {
        this.configuration = configuration;
    }

    /** registerForConnectivityEvents: the listener hears each change of state for this object. */
    public void a(final Object object, final com.zplesac.connectionbuddy.b.a_2 listener) {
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

    /** unregisterFromConnectivityEvents */
    public void a(Object object) {
        BroadcastReceiver receiver = receivers.remove(object);
        if (receiver != null) {
            configuration.context.unregisterReceiver(receiver);
        }
    }

    /** hasNetworkConnection */
    public boolean c() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) configuration.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    private void notifyChange(Object object, com.zplesac.connectionbuddy.b.a_2 listener) {
        NetworkInfo info = activeNetwork();
        boolean connected = info != null && info.isConnected();
        if (connected && (info.getType() == ConnectivityManager.TYPE_WIFI ? !configuration.wifiChanges : !configuration.mobileChanges)) {
            return;
        }
        com.zplesac.connectionbuddy.c.c strength = com.zplesac.connectionbuddy.c.c.UNDEFINED;
        if (connected && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) configuration.context.getSystemService(Context.WIFI_SERVICE);
            strength = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 3) == 0
                    ? com.zplesac.connectionbuddy.c.c.POOR : com.zplesac.connectionbuddy.c.c.GOOD;
        }
        com.zplesac.connectionbuddy.c.b_2 state = connected
                ? com.zplesac.connectionbuddy.c.b_2.CONNECTED : com.zplesac.connectionbuddy.c.b_2.DISCONNECTED;
        if (com.zplesac.connectionbuddy.a.a_2.changed(object, state)) {
            listener.a(new com.zplesac.connectionbuddy.c.a_2(state, strength));
        }
    }
}
