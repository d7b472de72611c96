package com.lordedex.platform.event;

import com.lordedex.platform.model.Trip;

/**
 * Event posted when a trip's state changes, carrying the trip.
 */
public class TripStateHolder
{
    private Trip trip;

    public TripStateHolder(Trip trip)
    {
        this.trip = trip;
    }
}
