/*
 * Receives location updates through one shared instance, keeps the latest as a LatLng and posts it
 * again as a sticky event. getLatLng returns null until the first update arrives.
 */
package com.lordedex.platform.util;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.lordedex.platform.event.LatLngHolder;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/**
 * Location Holder
 */
public class LocationHolder implements OnLocationUpdatedListener {
    private static LocationHolder instance = new LocationHolder();

    private LatLng latLng;

    public static LocationHolder getInstance() {
        return instance;
    }

    private LocationHolder() {
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public void onLocationUpdated(Location location) {
        latLng = new LatLng(location.getLatitude(),location.getLongitude());
        Log.d("locationUpdate", "location update");
        // Sticky posting lets subscribers that register later with registerSticky still get the
        // latest position at once.
        de.greenrobot.event.EventBus.getDefault().postSticky(new LatLngHolder(latLng));
    }
}
