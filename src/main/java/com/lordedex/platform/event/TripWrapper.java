package com.lordedex.platform.event;

import com.lordedex.platform.model.Trip;

/**
 * Event carrying a trip, fixed at construction.
 */
public class TripWrapper
{
    private Trip trip;

    public TripWrapper(Trip trip)
    {
        this.trip = trip;
    }

    public Trip getTrip()
    {
        return trip;
    }
}
