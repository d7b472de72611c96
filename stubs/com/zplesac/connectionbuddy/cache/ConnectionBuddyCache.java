// Stand-in for the connectivity library's cache of the last state each registered object heard,
// ConnectionBuddyCache (the real package is not served). Kept per object, so each new screen hears
// the current state once when it registers; clearLastNetworkState clears an object's state.
package com.zplesac.connectionbuddy.cache;

import com.zplesac.connectionbuddy.models.ConnectivityState;

import java.util.Map;
import java.util.WeakHashMap;

public class ConnectionBuddyCache {
    private static final Map<Object, ConnectivityState> lastStates = new WeakHashMap<>();

    public static synchronized void clearLastNetworkState(Object object) {
        lastStates.remove(object);
    }

    /** Stores the state and tells whether it differs from the one stored before. */
    public static synchronized boolean changed(Object object, ConnectivityState state) {
        return lastStates.put(object, state) != state;
    }
}
