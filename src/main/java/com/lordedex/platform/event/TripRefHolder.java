/*
 * Wraps one Trip reference, kept in a private field set by the constructor.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.Trip;

public class TripRefHolder
{
    private Trip trip;

    public TripRefHolder(Trip trip)
    {
        this.trip = trip;
    }
}
