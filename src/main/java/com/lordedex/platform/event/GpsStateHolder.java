/*
 * Stores the constructor's flag and returns it unchanged from isGpsEnabled; nothing else reads or
 * writes it.
 */
package com.lordedex.platform.event;

/**
 * Event carrying whether GPS is enabled, fixed at construction.
 */
public class GpsStateHolder
{
    private boolean gpsEnabled;

    public GpsStateHolder(boolean gpsEnabled)
    {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isGpsEnabled()
    {
        return gpsEnabled;
    }
}
