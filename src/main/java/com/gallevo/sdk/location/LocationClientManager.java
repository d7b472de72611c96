/*
 * Manages the GoogleApiClient lifecycle shared by the location subclasses. start records that
 * updates are wanted. If no client exists, it broadcasts the fine-location permission state
 * locally and builds and connects a client only when that permission is held. onConnected then
 * calls the subclass's requestUpdates and sets connected. stop and connection failures tear the
 * client down through doStop. After a failure, a retry is scheduled 60 seconds later, and it
 * reconnects only if start is still in effect.
 */
package com.gallevo.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.utilities.Environment;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * LocationClientManager is an abstract class that handles the boilerplate
 * code required for handling connection failures and broadcasting the
 * location permission state.
 */
public abstract class LocationClientManager
    implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  /**
   * This is null until doStart builds it and again after doStop. Subclasses use it in
   * requestUpdates and removeUpdates.
   */
  protected GoogleApiClient googleApiClient;
  /**
   * Records whether the caller wants updates. restartIfStarted reads it to decide whether a
   * delayed retry may reconnect.
   */
  private boolean started = false;
  /**
   * Becomes true only after requestUpdates has run in onConnected. Subclass location callbacks
   * check it to drop early or late fixes.
   */
  protected boolean connected = false;
  private Context context;
  private ScheduledExecutorService executorService;

  public LocationClientManager(Context context,
                               ScheduledExecutorService executorService) {
    this.context = context;
    this.executorService = executorService;
  }

  protected abstract void requestUpdates();

  protected abstract void removeUpdates();

  /**
   * Start receiving location updates. This function is idempotent and can be
   * safely invoked multiple times, without having to call "stop" each time in
   * between.
   */
  public final synchronized void start() {
    started = true;
    doStart();
  }

  /**
   * Connect to the google api client if it is not already created.
   */
  private void doStart() {
    // A repeated start while a client exists changes nothing, which is what makes start
    // idempotent.
    if (googleApiClient == null) {
      boolean havePerm = Environment.checkPermission(context,
          android.Manifest.permission.ACCESS_FINE_LOCATION);
      // The permission broadcast is sent on every attempt to create a client, whether or not
      // permission is held. Without permission googleApiClient stays null, so the next start
      // checks again.
      Intent permissionBroadcast = new Intent("kLocationPermissionChanged");
      permissionBroadcast.putExtra("kLocationPermissionState", havePerm);
      LocalBroadcastManager.getInstance(context).sendBroadcast(permissionBroadcast);
      if (havePerm) {
        googleApiClient = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
        googleApiClient.connect();
        SdkLogger.debug("Connecting for Location Updates.");
      }
    }
  }

  /**
   * Stop receiving location updates.
   */
  public final synchronized void stop() {
    started = false;
    doStop();
  }

  /**
   * Stop the google api client.
   */
  private void doStop() {
    if (googleApiClient != null) {
      if (googleApiClient.isConnected()) {
        // removeUpdates runs only on a connected client. A client that never connected is just
        // disconnected and dropped.
        removeUpdates();
      }
      googleApiClient.disconnect();
      googleApiClient = null;
      // Cleared together with the client so that subclass callbacks arriving afterwards are
      // discarded.
      connected = false;
      SdkLogger.debug("Stopping Location Updates");
    }
  }

  @Override
  public synchronized void onConnected(Bundle bundle) {
    // Confirms the client was not stopped between connect and this callback.
    if (googleApiClient != null && googleApiClient.isConnected()) {
      SdkLogger.debug("%s : connected for location updates", this
          .getClass().getName());
      requestUpdates();
      connected = true;
    }
  }

  @Override
  public synchronized void onConnectionSuspended(int i) {
    SdkLogger.debug(
        "%s : Connection suspended in location client manager",
        this.getClass().getName());
    new RuntimeException(
        this.getClass().getName() +
            ":Connection suspended in location client manager.");
  }

  @Override
  public synchronized void onConnectionFailed(ConnectionResult connectionResult) {
    SdkLogger.debug("%s : Connection to Location client failed: %s",
        this.getClass().getName(),
        connectionResult.toString());
    new RuntimeException(this.getClass().getName()
        + ":LocationClient Connection Failed : "
        + connectionResult.toString());
    // Drops the failed client so that the retry's doStart builds a fresh one.
    doStop();
    // Runs 60 seconds later on the executor. If stop was called in the meantime, started is false
    // and no reconnect happens.
    executorService.schedule(new Runnable() {
          @Override
          public final void run() {
            restartIfStarted();
          }
        }, 60,
        TimeUnit.SECONDS);
  }

  /**
   * Synchronized like start and stop, so the retry reads started under the same lock that changes
   * it.
   */
  final synchronized void restartIfStarted() {
    if (started) {
      doStart();
    }
  }
}
