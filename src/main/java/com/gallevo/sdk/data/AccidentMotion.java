/*
 * A Motion subtype whose copy constructor fills it from an existing Motion.
 */
package com.gallevo.sdk.data;

public class AccidentMotion extends Motion {

    public AccidentMotion () {
    }

    public AccidentMotion(Motion motion) {
        super(motion);
    }
}
