/*
 * Handles activity-recognition and geofence intents on the IntentService worker thread and
 * forwards them to TripManager. An intent that holds a recognition result goes to
 * onActivityRecognized. Any other intent is parsed as a geofencing event, and its triggering
 * geofences go to onGeofenceBreached. Updates are dropped when TripManager.getInstance returns
 * null.
 */
package com.gallevo.sdk.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.gallevo.sdk.location.TripManager;

import java.util.List;

/**
 * Receives activity recognition and geofence updates
 */

public class UserActivityService extends IntentService {

  public UserActivityService() {
    super("UserActivityService");
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    if (ActivityRecognitionResult.hasResult(intent)) {
      handleDetectedActivities(intent);
    } else {
      GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
      // A null event means the intent is neither kind, so it is ignored.
      if (geofencingEvent != null) {
        handleGeofences(geofencingEvent.getTriggeringGeofences());
      }
    }
  }

  private void handleDetectedActivities(final Intent intent) {
    if (ActivityRecognitionResult.hasResult(intent)) {
      ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
      TripManager tripManager = TripManager.getInstance();
      if (tripManager != null) {
        tripManager.onActivityRecognized(result);
      }
    }
  }

  private void handleGeofences(List<Geofence> transitionGeofence) {
    TripManager tripManager = TripManager.getInstance();
    // A null list of triggering geofences is dropped as well as a missing TripManager.
    if (tripManager != null && transitionGeofence != null) {
      tripManager.onGeofenceBreached(transitionGeofence);
    }
  }
}
