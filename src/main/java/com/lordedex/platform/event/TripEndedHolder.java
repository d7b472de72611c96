/*
 * Carries only the int id, not the trip itself, and getTripId returns it unchanged.
 */
package com.lordedex.platform.event;

/**
 * Event carrying the id of the trip that ended, fixed at construction.
 */
public class TripEndedHolder
{
    private int tripId;

    public TripEndedHolder(int tripId)
    {
        this.tripId = tripId;
    }

    public int getTripId()
    {
        return tripId;
    }
}
