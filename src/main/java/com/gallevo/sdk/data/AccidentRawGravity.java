/*
 * Subclass adding no fields; the copy constructor converts a RawGravity sample into this type.
 */
package com.gallevo.sdk.data;

/**
 * Adds no fields; a RawGravity sample kept around an accident, in its own table.
 */
public class AccidentRawGravity extends RawGravity {

    public AccidentRawGravity() {
    }

    public AccidentRawGravity(RawGravity other) {
        super(other);
    }
}
