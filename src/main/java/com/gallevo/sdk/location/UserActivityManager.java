/*
 * Runs a Google Play services client for activity recognition. startUpdates marks updates as
 * wanted and connects a client; onConnected then requests updates every 60000 ms, delivered to
 * UserActivityService through a PendingIntent; stopUpdates removes them and drops the client. The
 * active flag outlives disconnection, so after a failed connection a ReconnectTask run 60 seconds
 * later reconnects only if stopUpdates has not been called in between.
 */
package com.gallevo.sdk.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.ActivityRecognition;
import com.gallevo.sdk.services.UserActivityService;
import com.gallevo.sdk.utilities.ResultChecker;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class UserActivityManager implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
  private Context context;
  private GoogleApiClient apiClient;
  private PendingIntent pendingIntent;
  private boolean active;
  private ScheduledExecutorService executorService;

  public UserActivityManager(Context context, ScheduledExecutorService executorService) {
    this.active = false;
    this.context = context;
    this.executorService = executorService;
  }

  public synchronized void startUpdates() {
    this.active = true;
    connect();
  }

  /**
   * Does nothing while a client exists, so repeated startUpdates calls never build a second
   * client; disconnect clears the field.
   */
  private void connect() {
    if (apiClient == null) {
      apiClient =
          new GoogleApiClient.Builder(this.context).addApi(ActivityRecognition.API)
              .addConnectionCallbacks(this)
              .addOnConnectionFailedListener(this)
              .build();
      apiClient.connect();
      SdkLogger.debug("Connecting for Activity Updates");
    }
  }

  public synchronized void stopUpdates() {
    this.active = false;
    disconnect();
  }

  /**
   * Updates are removed only when the client is connected, because pendingIntent is set only in
   * onConnected. The client is dropped either way, so the next connect builds a new one.
   */
  private void disconnect() {
    if (apiClient != null) {
      if (apiClient.isConnected()) {
        PendingResult pendingResult =
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, pendingIntent);
        ResultChecker.check(pendingResult, "UserActivityManager.removeActivityUpdates");
        this.pendingIntent = null;
      }
      apiClient.disconnect();
      this.apiClient = null;
      SdkLogger.debug("Stopping Activity Updates");
    }
  }

  @Override
  public synchronized void onConnected(Bundle bundle) {
    if (apiClient != null && apiClient.isConnected()) {
      SdkLogger.debug("%s : connected for activity updates", getClass().getName());
      this.pendingIntent = PendingIntent
          .getService(this.context, 0, new Intent(this.context, UserActivityService.class),
                      PendingIntent.FLAG_UPDATE_CURRENT);
      PendingResult pendingResult = ActivityRecognition.ActivityRecognitionApi
          .requestActivityUpdates(apiClient, 60000L, pendingIntent);
      ResultChecker.check(pendingResult, "UserActivityManager.requestActivityUpdates");
    }
  }

  @Override
  public synchronized void onConnectionSuspended(int cause) {
    SdkLogger.debug(
        "%s: Connection suspended in user activity manager.", getClass().getName());
    new RuntimeException("ActivityRecognition client Suspended");
  }

  @Override
  public synchronized void onConnectionFailed(ConnectionResult connectionResult) {
    SdkLogger.debug(
        getClass().getName() + ":Connection to UserActivity services failed: " +
            connectionResult.toString());
    String description = connectionResult.toString();
    new RuntimeException("Activity Detector Connection Failed - " + description);
    disconnect();
    // Retries once after 60 seconds; a new failure reschedules another retry, so attempts repeat
    // for as long as the manager stays active.
    executorService.schedule(new ReconnectTask(this), 60, TimeUnit.SECONDS);
  }

  synchronized void reconnectIfNeeded() {
    if (this.active) {
      connect();
    }
  }
}
