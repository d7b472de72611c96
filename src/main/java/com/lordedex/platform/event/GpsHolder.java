/*
 * Carries one Gps value set at construction and read through getGps.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.Gps;

public class GpsHolder
{
    private Gps gps;

    public GpsHolder(Gps gps)
    {
        this.gps = gps;
    }

    public Gps getGps()
    {
        return gps;
    }
}
