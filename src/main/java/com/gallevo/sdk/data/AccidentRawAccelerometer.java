/*
 * Subclass with no fields of its own; the copy constructor turns any RawAccelerometer sample into
 * this type.
 */
package com.gallevo.sdk.data;

/**
 * Adds no fields; a RawAccelerometer sample kept around an accident, in its own table.
 */
public class AccidentRawAccelerometer extends RawAccelerometer {

    public AccidentRawAccelerometer() {
    }

    public AccidentRawAccelerometer(RawAccelerometer other) {
        super(other);
    }
}
