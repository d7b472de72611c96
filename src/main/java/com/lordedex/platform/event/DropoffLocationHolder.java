/*
 * Keeps the PlatformLocation reference without copying it, so getLocation returns the very object
 * the sender passed, null included.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.PlatformLocation;

/**
 * Event carrying a platform location, fixed at construction.
 */
public class DropoffLocationHolder
{
    private PlatformLocation location;

    public DropoffLocationHolder(PlatformLocation location)
    {
        this.location = location;
    }

    public PlatformLocation getLocation()
    {
        return location;
    }
}
