package com.lordedex.platform.event;

import com.lordedex.platform.model.PlatformLocation;

/**
 * Event carrying a platform location, fixed at construction.
 */
public class PlatformLocationHolder
{
    private PlatformLocation location;

    public PlatformLocationHolder(PlatformLocation location)
    {
        this.location = location;
    }

    public PlatformLocation getLocation()
    {
        return location;
    }
}
