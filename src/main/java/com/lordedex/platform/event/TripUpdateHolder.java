/*
 * Holds the Trip reference it was built with and returns that same reference from getTrip.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.Trip;

/**
 * Event carrying a trip, fixed at construction.
 */
public class TripUpdateHolder
{
    private Trip trip;

    public TripUpdateHolder(Trip trip)
    {
        this.trip = trip;
    }

    public Trip getTrip()
    {
        return trip;
    }
}
