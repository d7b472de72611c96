/*
 * Stores the id given to the constructor as its only state.
 */
package com.lordedex.platform.event;

/**
 * Event carrying the id of the trip just requested, fixed at construction.
 */
public class TripRequestedHolder
{
    private int tripId;

    public TripRequestedHolder(int tripId)
    {
        this.tripId = tripId;
    }
}
