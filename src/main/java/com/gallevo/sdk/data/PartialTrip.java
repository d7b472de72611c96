/*
 * Trip subclass with no fields of its own; the copy constructor turns a Trip into one by copying
 * every Trip field.
 */
package com.gallevo.sdk.data;

/**
 * The start of a drive in progress, kept so that a drive cut off before its end can be resumed
 * or finished.
 */
public class PartialTrip extends Trip {

    public PartialTrip() {
    }

    public PartialTrip(Trip trip) {
        super(trip);
    }
}
