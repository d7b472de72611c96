// Stand-in for Google Play services' GeofencingApi: watches the added geofences with Android's
// LocationManager and, on leaving (or entering) one, sends its PendingIntent with the request ids
// of the geofences crossed, which GeofencingEvent.fromIntent reads back.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class GeofencingApi {
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.geofence_request_ids";

    /** Geofences by request id; a geofence added again under the same id replaces the old one. */
    static final Map<String, Geofence> geofences = new HashMap<>();
    private final Map<String, Boolean> inside = new HashMap<>();
    private final Map<String, PendingIntent> intents = new HashMap<>();
    private android.location.LocationListener watcher;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client,
            List<Geofence> list, PendingIntent pendingIntent) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(8, "GoogleApiClient is not connected"));
        }
        for (Geofence geofence : list) {
            geofences.put(geofence.requestId, geofence);
            inside.put(geofence.requestId, Boolean.TRUE);
            intents.put(geofence.requestId, pendingIntent);
        }
        if (watcher == null) {
            final Context context = client.getContext();
            watcher = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocation(context, location);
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
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Crossings are seen only on network-provider fixes requested at a 60 s minimum time,
            // not by the platform's own geofence monitoring.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 0f, watcher,
                    Looper.getMainLooper());
        }
        return new PendingResult<>(new Status(0, null));
    }

    private synchronized void onLocation(Context context, Location location) {
        for (Geofence geofence : new ArrayList<>(geofences.values())) {
            float[] distance = new float[1];
            Location.distanceBetween(geofence.latitude, geofence.longitude,
                    location.getLatitude(), location.getLongitude(), distance);
            boolean nowInside = distance[0] <= geofence.radius;
            boolean wasInside = Boolean.TRUE.equals(inside.put(geofence.requestId, nowInside));
            int transition = nowInside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (nowInside != wasInside && (geofence.transitionTypes & transition) != 0) {
                // The fill-in intent carries only the request ids, so unlike the real event there
                // is no transition type or triggering location to read back.
                Intent fill = new Intent().putExtra(EXTRA_REQUEST_IDS, new String[] {geofence.requestId});
                try {
                    intents.get(geofence.requestId).send(context, 0, fill);
                } catch (PendingIntent.CanceledException e) {
                    geofences.remove(geofence.requestId);
                }
            }
        }
    }
}
