// Stand-in for the connectivity library's signal strength, ConnectivityStrength (not served).
package com.zplesac.connectionbuddy.models;

public enum ConnectivityStrength {
    UNDEFINED, POOR, GOOD
}
