/*
 * Runs uploads of stored data points on a shared scheduled executor. A periodic task starts one
 * second after construction and repeats at the configured interval, while scheduleUpload and
 * uploadTrip queue extra immediate runs, and uploadTrip also queues an accident summary. Each run
 * checks connectivity and, for periodic runs, WiFi use, then walks the registered data types,
 * fetching points after each type's upload watermark and sending them until none remain or three
 * sends have failed. Watermarks are kept in the stored ClientSnapshot, which is saved after each
 * successful batch so the next run continues from there.
 */
package com.gallevo.sdk.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.gallevo.sdk.data.AccidentSummary;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.SdkSettings;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.ClassRegistry;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.TripUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class UploadScheduler {

  private ScheduledExecutorService executorService;
  private ScheduledFuture<?> periodicTask;
  private SqsUploader uploader;
  private String driverId;
  private Context context;
  private DataPointDatabase dataStore;

  public UploadScheduler(Context context, SqsUploader uploader,
                         ScheduledExecutorService executorService, String driverId,
                         DataPointDatabase dataStore) {
    this.context = context;
    this.uploader = uploader;
    this.executorService = executorService;
    this.driverId = driverId;
    this.dataStore = dataStore;

    SdkPreferences prefs = SdkPreferences.getInstance(this.context);
    SdkSettings settings = prefs.getSdkConfig().getSettings();
    // The interval is read from settings only here and converted from minutes to seconds (15
    // minutes gives 900 s); with a fixed delay, the next run is timed from the end of the previous
    // one.
    periodicTask =
        this.executorService.scheduleWithFixedDelay(new PeriodicUploadTask(false), 1,
            settings.uploadIntervalMinutes * 60, TimeUnit.SECONDS);
  }

  public void uploadIfEnabled() {
    if (SdkPreferences.getInstance(context).getSdkConfig().getSettings().uploadEnabled) {
      scheduleUpload();
    }
  }

  public void uploadTrip(Trip trip, long accidentTimestamp) {
    if (!executorService.isShutdown()) {
      executorService.schedule(new AccidentUploadTask(trip, accidentTimestamp), 0,
          TimeUnit.SECONDS);
    }
    // scheduleUpload checks for shutdown again on its own, so this call does nothing on a
    // shut-down executor.
    scheduleUpload();
  }

  public void scheduleUpload() {
    if (!executorService.isShutdown()) {
      executorService.schedule(new PeriodicUploadTask(true), 0, TimeUnit.SECONDS);
    }
  }

  public void cancelPeriodicUpload() {
    if (periodicTask != null) {
      // cancel(false) lets a run already in progress finish and drops only the later runs.
      periodicTask.cancel(false);
      periodicTask = null;
    }
  }

  /**
   * Runs are serialized on this object, so two runs never read the same watermark at once and send
   * the same points in parallel.
   */
  private synchronized void runUpload(boolean atEndOfTrip) {
    SdkPreferences prefs = SdkPreferences.getInstance(context);
    SdkSettings settings = prefs.getSdkConfig().getSettings();
    boolean shouldUpload = true;

    // Check whether the network is connected.
    boolean networkIsConnected = false;
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      networkIsConnected = true;
    }
    if (!networkIsConnected) {
      shouldUpload = false;
      SdkLogger.debug("Network not connected");
    }

    // Check whether the upload goes over WiFi, unless this is an immediate upload.
    if (shouldUpload && !atEndOfTrip) {
      boolean wifiIsEnabled = false;
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      // networkInfo is non-null here, because shouldUpload can still be true only when the
      // connectivity check passed.
      if (wifiManager.isWifiEnabled() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        wifiIsEnabled = true;
      }
      if (wifiIsEnabled) {
        SdkLogger.debug("Wifi connected");
      } else {
        SdkLogger.debug("Network connected but no Wifi");
        // With cellular uploads restricted, a non-WiFi run still goes ahead when at least one
        // valid trip exists after the trip watermark; the query asks for just one trip.
        if (settings.restrictCellularUploads) {
          shouldUpload = false;
          // Only upload if there is a pending trip to upload
          ClientSnapshot clientSnapshot = dataStore.getClientSnapshot();
          List<Trip> trips = dataStore.getValidTrips(clientSnapshot.tripWatermark,
              new Date().getTime(), 1);
          if (!trips.isEmpty()) {
            shouldUpload = true;
          }
        }
      }
    }


    if (shouldUpload) {
      Set<ZDRDataType> uploadTypes = new HashSet<ZDRDataType>();
      long totalUploadedBytes = uploader.getUploadedBytes();
      ClientSnapshot clientSnapshot = dataStore.getClientSnapshot();
      int exceptionCount = 0;
      DataPointFetcher fetcher = new DataPointFetcher(dataStore);

      // Configured types are uploaded up to now; any other registered type is uploaded only up to
      // the debug timestamp and is skipped when that is unset.
      for (ZDRDataType t : settings.uploadDataTypes) {
        uploadTypes.add(t);
      }

      for (ZDRDataType eachType : ClassRegistry.getDataTypes()) {
        Long toTimestamp = null;
        // ClientSnapshot is skipped here and sent after the loop, once all the other watermarks
        // are updated.
        if (eachType == ZDRDataType.ClientSnapshot) {
          continue;
        }
        // An interrupt stops the walk between types, and Thread.interrupted also clears the flag.
        if (Thread.interrupted()) {
          break;
        }
        toTimestamp = (new Date()).getTime();
        if (!uploadTypes.contains(eachType)) {
          toTimestamp = SdkPreferences.getInstance(context).getDebugTimestamp();
          if (toTimestamp == null) {
            continue;
          }
        }

        // exceptionCount is shared by all types in the run, so three failed sends in total end the
        // whole run, not just the current type.
        while (exceptionCount < 3) {
          // Each fetch starts one past the stored watermark, so the last uploaded point is not
          // fetched again, and it takes at most 10000 points.
          List<? extends DataPoint> dataPoints =
              fetcher.fetchDataPoints(eachType,
                  clientSnapshot.getUploadWatermark(eachType) + 1, toTimestamp, 10000,
                  settings.summaryOnly);
          if (dataPoints.isEmpty()) {
            break;
          }
          // This is recorded before the send, so it reflects what was fetched even if the upload
          // then fails.
          clientSnapshot.setMaxSavedTimestamp(eachType,
              dataPoints.get(dataPoints.size() - 1).timestamp);
          long waterMark = uploader.upload(dataPoints);
          // A partial send still returns the last sent timestamp, which becomes the new watermark;
          // -1 leaves the watermark as it is, so the same points are fetched again on the next
          // pass.
          if (waterMark <= 0) {
            exceptionCount++;
          } else {
            clientSnapshot.setUploadWatermark(eachType, waterMark);
            clientSnapshot.timestamp = (new Date().getTime());
            // Saving after every successful batch keeps the progress even if a later batch fails
            // or the run is interrupted.
            dataStore.saveClientSnapshot(clientSnapshot);
            dataStore.flushIfNeeded(true);
            SdkLogger.debug("Updated watermarks for " + this.driverId
                + " for type: " + eachType.name() + " till timestamp "
                + waterMark);
          }
        }
        if (exceptionCount >= 3) {
          break;
        }
      }

      clientSnapshot.timestamp = (new Date()).getTime();
      // The snapshot is sent only when it is configured and the run ended without three failures
      // or an interrupt, and the result of that send is not checked.
      if (settings.uploadDataTypes.contains(ZDRDataType.ClientSnapshot) && exceptionCount < 3
          && !Thread.interrupted()) {
        uploader.upload(Arrays.asList(clientSnapshot));
      }
      dataStore.saveClientSnapshot(clientSnapshot);
      dataStore.flushIfNeeded(true);
      // The difference between the uploader's running total after and before the run gives the
      // bytes sent in this cycle.
      totalUploadedBytes = uploader.getUploadedBytes() - totalUploadedBytes;
      SdkLogger.debug("Uploaded bytes in this cycle: %d", totalUploadedBytes);
    }
  }

  private final class AccidentUploadTask implements Runnable {

    private Trip trip;
    private long timestamp;

    public AccidentUploadTask(Trip trip, long timestamp) {
      this.trip = trip;
      this.timestamp = timestamp;
    }

    @Override
    public void run() {
      AccidentSummary accidentSummary = new AccidentSummary();
      accidentSummary.timestamp = this.timestamp;
      accidentSummary.trip = this.trip;
      // The events and trail cover the span from the trip's start timestamp to the accident
      // timestamp.
      accidentSummary.events = dataStore.getEvents(this.trip.timestamp, this.timestamp);
      accidentSummary.tripTrail = TripUtils.buildTripTrail(dataStore,
          this.trip.timestamp, this.timestamp);
      List<AccidentSummary> summaryList = new ArrayList<AccidentSummary>();
      summaryList.add(accidentSummary);
      boolean success = false;
      int tries = 0;

      // Up to three attempts are made, and any result of 0 or less counts as a failure; after
      // three failures the summary is not retried.
      while (!success && tries < 3) {
        success = uploader.upload(summaryList) > 0;
        tries++;
      }
    }
  }

  private final class PeriodicUploadTask implements Runnable {

    private boolean immediate;

    public PeriodicUploadTask(boolean immediate) {
      this.immediate = immediate;
    }

    @Override
    public void run() {
      // Periodic and immediate tasks all go through runUpload, so they share its lock.
      runUpload(immediate);
    }
  }
}
