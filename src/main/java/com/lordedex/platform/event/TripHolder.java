package com.lordedex.platform.event;

import com.lordedex.platform.model.Trip;

/**
 * Event carrying a trip, fixed at construction.
 */
public class TripHolder
{
    private Trip trip;

    public TripHolder(Trip trip)
    {
        this.trip = trip;
    }

    public Trip getTrip()
    {
        return trip;
    }
}
