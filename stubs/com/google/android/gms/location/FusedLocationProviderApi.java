// Stand-in for Google Play services' FusedLocationProviderApi: location comes from Android's
// LocationManager (GPS for high accuracy, else the network provider), on the main looper.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only high accuracy picks GPS; every other priority uses the network provider rather than a
     * fused choice.
     */
    static String providerFor(int priority) {
        return priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            final LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(8, "GoogleApiClient is not connected"));
        }
        removeLocationUpdates(client, listener);
        final LocationManager manager = locationManager(client);
        final long expiresAt = request.getExpirationDuration() == Long.MAX_VALUE ? Long.MAX_VALUE
                : SystemClock.elapsedRealtime() + request.getExpirationDuration();
        android.location.LocationListener adapter = new android.location.LocationListener() {
            private int updates;

            @Override
            public void onLocationChanged(Location location) {
                // Expiry and count are checked only on the next fix, so the platform request
                // outlives them until one arrives.
                if (SystemClock.elapsedRealtime() > expiresAt || updates >= request.getNumUpdates()) {
                    manager.removeUpdates(this);
                    return;
                }
                updates++;
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, adapter);
        // The interval is ignored, the fastest interval becoming the platform's minimum time, and
        // updates come on the main looper rather than the calling thread's.
        manager.requestLocationUpdates(providerFor(request.getPriority()),
                request.getFastestInterval(), 0f, adapter, Looper.getMainLooper());
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
            LocationListener listener) {
        android.location.LocationListener adapter = listeners.remove(listener);
        if (adapter != null) {
            locationManager(client).removeUpdates(adapter);
        }
        return new PendingResult<>(new Status(0, null));
    }
}
