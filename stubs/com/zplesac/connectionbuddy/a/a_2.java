// Stand-in for the connectivity library's cache of the last state each registered object heard
// (obfuscated name a.a_2; the real package is not served). Kept per object, so each new screen hears
// the current state once when it registers; b() clears an object's state.
package com.zplesac.connectionbuddy.a;

import com.zplesac.connectionbuddy.c.b_2;

import java.util.Map;
import java.util.WeakHashMap;

public class a_2 {
    private static final Map<Object, b_2> lastStates = new WeakHashMap<>();

    /** clearLastNetworkState */
    public static synchronized void b(Object object) {
        lastStates.remove(object);
    }

    /** Stores the state and tells whether it differs from the one stored before. */
    public static synchronized boolean changed(Object object, b_2 state) {
        return lastStates.put(object, state) != state;
    }
}
