/*
 * Carries one Location together with a LatLng taken from its latitude and longitude, so readers
 * can use either form.
 */
package com.lordedex.platform.event;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationHolder
{
    private Location location;
    private LatLng latLng;

    public LocationHolder(Location location)
    {
        this.location = location;
        // The coordinates are copied here as numbers, so later changes to the Location do not
        // update latLng; a null location throws a NullPointerException.
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    public Location getLocation()
    {
        return location;
    }

    public LatLng getLatLng()
    {
        return latLng;
    }
}
