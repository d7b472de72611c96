// Stand-in for the connectivity library's listener (obfuscated name b.a_2; not served).
package com.zplesac.connectionbuddy.b;

public interface a_2 {
    /** onConnectionChange */
    void a(com.zplesac.connectionbuddy.c.a_2 event);
}
