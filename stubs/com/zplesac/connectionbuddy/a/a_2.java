// Stand-in for the connectivity library's cache of the last state each registered object heard
// (obfuscated name a.a_2; the real package is not served). Keyed by the object's class, so a
// recreated activity keeps the state its predecessor heard until b() clears it.
package com.zplesac.connectionbuddy.a;

import com.zplesac.connectionbuddy.c.b_2;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final Map<String, b_2> lastStates = new HashMap<>();

    /** clearLastNetworkState */
    public static synchronized void b(Object object) {
        lastStates.remove(object.getClass().getName());
    }

    /** Stores the state and tells whether it differs from the one stored before. */
    public static synchronized boolean changed(Object object, b_2 state) {
        return lastStates.put(object.getClass().getName(), state) != state;
    }
}
