/*
 * Shaped like the drop-off event but a separate type, so the two kinds of location can be told
 * apart by class alone.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.PlatformLocation;

/**
 * Event carrying a platform location, fixed at construction.
 */
public class PickupLocationHolder
{
    private PlatformLocation location;

    public PickupLocationHolder(PlatformLocation location)
    {
        this.location = location;
    }

    public PlatformLocation getLocation()
    {
        return location;
    }
}
