/*
 * Records every fused-location fix as a GPS row in DataPointDatabase. The caller supplies the
 * LocationRequest, which requestUpdates registers once the base class has connected.
 * onLocationChanged copies each fix into a GPS entry while connected. removeUpdates unregisters
 * this listener before the base class disconnects.
 */
package com.gallevo.sdk.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.utilities.ResultChecker;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.concurrent.ScheduledExecutorService;

/**
 * LocationUpdateManager is responsible for storing location points in the
 * database. The system generated location points are inserted into the database
 * as is.
 */
public final class LocationUpdateManager extends LocationClientManager
    implements LocationListener {

  private DataPointDatabase store;
  /**
   * The interval, fastest interval and priority all come from this caller-supplied request.
   */
  private final LocationRequest locationRequest;

  public LocationUpdateManager(Context context,
                               ScheduledExecutorService executorService,
                               DataPointDatabase store,
                               LocationRequest request) {
    super(context, executorService);
    this.store = store;
    this.locationRequest = request;
  }

  @Override
  public final void requestUpdates() {
    SdkLogger.debug("Location request interval " + locationRequest.getInterval() + ", fastest " + locationRequest
        .getFastestInterval() + " power=" + locationRequest.getPriority());
    ResultChecker.check(LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
        locationRequest, this),
        "LocationUpdateManager:requestLocationUpdates");
  }

  @Override
  public final void removeUpdates() {
    ResultChecker.check(
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this),
        "LocationUpdateManager:removeLocationUpdates");
    SdkLogger.debug("Stopped location updates");
  }

  @Override
  public final void onLocationChanged(Location location) {
    // Fixes delivered before the connection completes or after stop are discarded.
    if (connected) {
      GPS gpsEntry = new GPS();
      gpsEntry.timestamp = location.getTime();
      // The int casts truncate altitude, bearing and accuracy, so 12.9 m becomes 12.
      gpsEntry.altitude = (int) location.getAltitude();
      // Optional fields are written only when the fix carries them. Otherwise the GPS object's
      // defaults stay in place.
      if (location.hasBearing()) {
        gpsEntry.course = (int) location.getBearing();
      }
      if (location.hasAccuracy()) {
        gpsEntry.horizontalAccuracy = (int) location.getAccuracy();
      }
      gpsEntry.latitude = location.getLatitude();
      gpsEntry.longitude = location.getLongitude();
      if (location.hasSpeed()) {
        gpsEntry.rawSpeed = location.getSpeed();
      }
      // The entry is stored without any accuracy or speed filtering at this point.
      store.saveGps(gpsEntry);
      SdkLogger.debug(location.toString());
    }
  }
}
