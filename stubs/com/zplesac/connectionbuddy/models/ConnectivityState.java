// Stand-in for the connectivity library's connection state, ConnectivityState (not served).
package com.zplesac.connectionbuddy.models;

public enum ConnectivityState {
    CONNECTED, DISCONNECTED
}
