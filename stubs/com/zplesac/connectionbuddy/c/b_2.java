// Stand-in for the connectivity library's connection state (obfuscated name c.b_2; not served).
package com.zplesac.connectionbuddy.c;

public enum b_2 {
    CONNECTED, DISCONNECTED
}
