/*
 * Keeps a single exit-only geofence of 2000 m around the device and routes its events to
 * UserActivityService. Once LocationClientManager has connected, requestUpdates places a fence at
 * the last known location, if there is one. It also asks for up to three balanced-power fixes
 * within a minute, and each fix accurate to 100 m or better re-registers the fence under the same
 * request id. onBreach repeats these steps while connected, so a new fence follows the device
 * after it leaves the old one. All entry points synchronize on the instance and share
 * googleApiClient and connected with the base class.
 */
package com.gallevo.sdk.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.data.Geofence;
import com.gallevo.sdk.services.UserActivityService;
import com.gallevo.sdk.utilities.ResultChecker;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * GeofenceManager is responsible for adding a geofence around the current
 * location. Geofence events are delivered to the UserActivityService.
 */
public final class GeofenceManager extends LocationClientManager implements LocationListener {

  private Context context;
  /**
   * The radius in metres, passed to setCircularRegion.
   */
  private final int kGeofenceRadius = 2000; // 2 Kilometres in size

  public GeofenceManager(Context context,
                         ScheduledExecutorService executorService) {
    super(context, executorService);
    this.context = context;
  }

  private synchronized void startLocationUpdates() {
    // This can be null when no fix is cached. In that case only the fresh fixes requested below
    // place the fence.
    Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    if (currentLocation != null) {
      addGeofence(currentLocation);
    }
    LocationRequest request = new LocationRequest();
    request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    // The request ends after 60 000 ms or three fixes, whichever comes first, so the fence lookup
    // does not keep location running.
    request.setExpirationDuration(60 * 1000);
    request.setNumUpdates(3);
    ResultChecker.check(LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request,
        this),
        "GeofenceManager.requestLocationUpdates");
    SdkLogger.debug("Started Geofence updates.");
    SdkLogger.debug("Getting location for geofence");
  }

  @Override
  public final synchronized void requestUpdates() {
    startLocationUpdates();
  }

  @Override
  public final synchronized void removeUpdates() {
    ResultChecker.check(
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this),
        "GeofenceManager.removeLocationUpdates");
    SdkLogger.debug("Stopped geofence updates");
  }

  @Override
  public final synchronized void onLocationChanged(Location location) {
    // Fixes that arrive before onConnected sets connected, or after doStop clears it, are ignored.
    if (connected) {
      // Fixes whose accuracy radius exceeds 100 m never place a fence.
      if (location.getAccuracy() > 100) {
        new IllegalStateException(
            "Location accuracy is too large for a geofence - " + location.getAccuracy());
      } else {
        addGeofence(location);
      }
    }
  }

  private void addGeofence(Location location) {
    Geofence currentGeofence = new Geofence();
    currentGeofence.centerLatitude = location.getLatitude();
    currentGeofence.centerLongitude = location.getLongitude();
    currentGeofence.radius = kGeofenceRadius;
    SdkLogger.debug("Setting geofence at " + location.getLatitude() + ", " + location
        .getLongitude() + " with radius " + currentGeofence.radius);
    // A constant id means every new fence carries the same request id as the previous one.
    currentGeofence.id = "com.gallevo.sdk.Geofence";
    com.google.android.gms.location.Geofence geofence =
        new com.google.android.gms.location.Geofence.Builder()
            .setCircularRegion(currentGeofence.centerLatitude, currentGeofence.centerLongitude,
                (float) currentGeofence.radius)
            .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
            .setExpirationDuration(-1L)
            .setRequestId(currentGeofence.id)
            .build();
    SdkLogger.debug(
        "Creating geofence at " + currentGeofence.centerLatitude + "," + currentGeofence.centerLongitude
            + ", radius = " +
            currentGeofence.radius);
    List<com.google.android.gms.location.Geofence> list = new ArrayList<>();
    list.add(geofence);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent to UserActivityService for
    // every fence added.
    ResultChecker.check(LocationServices.GeofencingApi.addGeofences(googleApiClient, list,
        PendingIntent.getService(context, 0,
            new Intent(context, UserActivityService.class),
            PendingIntent.FLAG_UPDATE_CURRENT)),
        "GeofenceManager.addGeofences");
  }

  /**
   * The device left the geofence: a new one is placed around the next fixes.
   */
  public final synchronized void onBreach() {
    // When disconnected nothing happens here. A later onConnected calls requestUpdates, which runs
    // the same steps.
    if (connected) {
      startLocationUpdates();
    }
  }

  public final synchronized Geofence getGeofence() {
    return null;
  }
}
