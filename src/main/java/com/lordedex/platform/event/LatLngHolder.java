/*
 * Wraps one LatLng, kept in a private field set by the constructor.
 */
package com.lordedex.platform.event;

import com.google.android.gms.maps.model.LatLng;

public class LatLngHolder
{
    private LatLng latLng;

    public LatLngHolder(LatLng latLng)
    {
        this.latLng = latLng;
    }
}
