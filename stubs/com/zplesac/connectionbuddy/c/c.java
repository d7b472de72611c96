// Stand-in for the connectivity library's signal strength (obfuscated name c.c; not served).
package com.zplesac.connectionbuddy.c;

public enum c {
    UNDEFINED, POOR, GOOD
}
