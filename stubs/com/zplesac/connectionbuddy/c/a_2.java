// Stand-in for the connectivity library's change event (obfuscated name c.a_2; not served).
package com.zplesac.connectionbuddy.c;

public class a_2 {
    private final b_2 state;
    private final c strength;

    public a_2(b_2 state, c strength) {
        this.state = state;
        this.strength = strength;
    }

    /** getState */
    public b_2 a() {
        return state;
    }

    /** getStrength */
    public c c() {
        return strength;
    }
}
