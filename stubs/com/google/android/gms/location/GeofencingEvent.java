// Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent: reads the
// crossing that the GeofencingApi stand-in put into the intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(List<Geofence> triggeringGeofences) {
        this.triggeringGeofences = triggeringGeofences;
    }

    /** Returns null when the intent carries no geofence crossing. */
    public static GeofencingEvent fromIntent(Intent intent) {
        String[] ids = intent == null ? null : intent.getStringArrayExtra(GeofencingApi.EXTRA_REQUEST_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> list = new ArrayList<>();
        for (String id : ids) {
            // A geofence removed since sending is dropped here; the real event rebuilds each from
            // the intent.
            Geofence geofence = GeofencingApi.geofences.get(id);
            if (geofence != null) {
                list.add(geofence);
            }
        }
        return new GeofencingEvent(list);
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
