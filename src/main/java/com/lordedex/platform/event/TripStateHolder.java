/*
 * Keeps the constructor's Trip reference, without copying it, as its only state.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.Trip;

/**
 * Event sent when the active trip's state changes, carrying the trip as last seen.
 */
public class TripStateHolder
{
    private Trip trip;

    public TripStateHolder(Trip trip)
    {
        this.trip = trip;
    }
}
