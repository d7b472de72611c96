/*
 * Keeps the Trip reference it was constructed with, without copying it, and returns that same
 * reference from getTrip.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.Trip;

/**
 * Event carrying a trip, fixed at construction.
 */
public class NewTripHolder
{
    private Trip trip;

    public NewTripHolder(Trip trip)
    {
        this.trip = trip;
    }

    public Trip getTrip()
    {
        return trip;
    }
}
