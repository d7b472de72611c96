/*
 * Recovers a trip left unfinished in the store, measured against the fixed time now.
 * getPartialTrip picks the newest PartialTrip before now unless a Trip already exists from its
 * start. checkPartialTrip then reports that trip as absent, stale or resumable through
 * PartialTripCallback. saveFixedPartialTrip turns it into a finished Trip ending at the last
 * moving GPS point: it derives distance and speeds, runs the enabled event detectors, validates
 * the trip, broadcasts a summary and calls deleteDataPoints for PartialTrip records.
 */
package com.gallevo.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.accident.EventDetectorBase;
import com.gallevo.sdk.accident.EventDetectionManager;
import com.gallevo.sdk.accident.PhoneUseDetector;
import com.gallevo.sdk.accident.SpeedingDetector;
import com.gallevo.sdk.data.EventJsonSource;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.drivedetection.TripEndReasons;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.SpeedCalculator;
import com.gallevo.sdk.utilities.TripUtils;
import com.gallevo.sdk.utilities.TripValidator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PartialTripFinisher {
  private final DataPointDatabase store;
  /**
   * The reference time for every query here. It is fixed at construction, so repeated calls on one
   * instance see the same window.
   */
  private final long now;
  private final Context context;

  public PartialTripFinisher(DataPointDatabase store, long now, Context context) {
    this.store = store;
    this.now = now;
    this.context = context;
  }

  public final void checkPartialTrip(final PartialTripCallback callback) {
    final PartialTrip pt = getPartialTrip();
    if (pt == null) {
      callback.onNoPartialTrip();
      return;
    }

    // A manually started partial trip is offered back without any staleness check.
    if (!pt.autoStart) {
      callback.onPartialTrip(pt);
      return;
    }

    // Points are searched from the trip start to just before now, with speed filtering applied.
    GPS lastMoving = findLastMovingPoint(pt.timestamp, now - 1, false);

    // Stale means no moving point within the last 300 000 ms. Example: a last moving point at now
    // minus 240 000 gives 240 000, which is not stale. With no moving point at all, the gap is now
    // itself, which counts as stale.
    boolean stale = (lastMoving != null ? now - lastMoving.timestamp : now) >= 300000;

    if (stale) {
      callback.onStalePartialTrip();
      return;
    }

    callback.onPartialTrip(pt);
  }

  public final void saveFixedPartialTrip() {
    final PartialTrip pt = getPartialTrip();
    if (pt == null) {
      return;
    }

    long end = now;
    final Trip trip = new Trip(pt);
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
    // With a tracking id, the last GPS point of any speed marks the end instead of the last moving
    // one.
    boolean hasTrackingId = trip.trackingId != null && !"".equals(trip.trackingId);
    ArrayList<GPS> gpsPoints = store.getGpsPoints(pt.timestamp, end);
    GPS lastMoving = findLastMovingPoint(pt.timestamp, end, hasTrackingId);
    // With no qualifying point, the end equals the start, which gives zero drive time.
    trip.timestampEnd = lastMoving == null ? trip.timestamp : lastMoving.timestamp;
    trip.distance = TripUtils.calculateDistance(store, trip);
    // Converts milliseconds to seconds. Example: a span of 1 200 000 ms gives 1200.0, and a
    // distance of 6000 then gives averageSpeed 5.0.
    trip.driveTime = (trip.timestampEnd - trip.timestamp) / 1000.0;
    trip.tripEndReason = TripEndReasons.partialTripReason;
    // Zero drive time leaves averageSpeed at its default instead of dividing by zero.
    if (trip.driveTime != 0.0) {
      trip.averageSpeed = trip.distance / trip.driveTime;
    }
    double maxSpeed = new SpeedCalculator(gpsPoints).computeMaxSpeed();
    // A maximum below the average, or NaN, is stored as -1.0. Example: an average of 5.0 and a
    // maximum of 4.0 gives -1.0.
    trip.maxSpeed = !(maxSpeed >= trip.averageSpeed) ? -1.0 : maxSpeed;

    // Run the enabled event detectors over the recovered trip.
    long timestamp = trip.timestamp;
    long timestampEnd = trip.timestampEnd;
    EventJsonSource eventConfiguration =
        SdkPreferences.getInstance(context).getSdkConfig().getEventInfo();
    // Detectors see only points up to the computed end, while gpsPoints runs on to now.
    ArrayList<GPS> tripGpsPoints = store.getGpsPoints(timestamp, timestampEnd);
    List<EventDetectorBase> detectors = new ArrayList<>();
    for (ZDREventType type : eventConfiguration.enabledEvents.keySet()) {
      // PhoneUse gets a detector only when the device's sensors allow it, and OverSpeeding only
      // when GPS is available. Any other enabled type adds no detector.
      if (type == ZDREventType.PhoneUse
          && PhoneUseDetector.isUsable(SensorAvailability.forDevice(context))) {
        detectors.add(new PhoneUseDetector(timestamp, store, null));
        continue;
      }
      if (type == ZDREventType.OverSpeeding
          && SensorAvailability.forDevice(context).hasGps()) {
        detectors.add(new SpeedingDetector(store, null, timestamp));
      }
    }
    if (!detectors.isEmpty()) {
      EventDetectionManager.runDetectors(detectors, tripGpsPoints,
          store.getMotions(timestamp, timestampEnd));
      for (EventDetectorBase detector : detectors) {
        // Each detector is closed at the trip end after the batch run.
        detector.stopDetection(timestampEnd);
      }
    }

    // Validation uses gpsPoints up to now, not the list trimmed at timestampEnd.
    trip.isValid = TripValidator.isValidTrip(trip, gpsPoints);
    if (trip.isValid) {
      DateFormat dateFormat = DateFormat.getTimeInstance();
      SdkLogger.debug(
          "Fixed Partial Trip saved" + " from " + dateFormat.format(new Date(trip.timestamp)) +
              " to " +
              dateFormat.format(new Date(trip.timestampEnd)) + " d=" +
              Double.valueOf(trip.distance).toString());
    } else {
      SdkLogger.debug("PartialTrip fixed was not valid");
    }
    TripUtils.applyAccidentDebugTimestamp(SdkPreferences.getInstance(context), store, trip);
    // The flush happens before buildTripSummary reads from the store.
    store.flushIfNeeded(true);

    TripSummary tripSummary = TripUtils.buildTripSummary(trip, store);
    Bundle endTripAndAccidentInfo = new Bundle();
    endTripAndAccidentInfo.putParcelable("TripEnd", tripSummary);
    // This flag lets receivers tell that the trip end came from partial-trip recovery.
    endTripAndAccidentInfo.putBoolean("PartialTripEnd", true);
    broadcastManager
        .sendBroadcast(
            new Intent("kNotificationTripPoint")
                .putExtras(endTripAndAccidentInfo));

    // Deletion comes last, so an exception thrown earlier leaves the partial trip in place for
    // another attempt.
    store.deleteDataPoints(PartialTrip.class, now, -1);
  }

  public final PartialTrip getPartialTrip() {
    // Descending order with a limit of 1 means only the latest partial trip before now is
    // considered.
    List<PartialTrip> ptList = store
        .queryDataPoints(PartialTrip.class, 0, now - 1, 1,
            DataPointDatabase.SortOrder.DESCENDING);
    PartialTrip pt = ptList.isEmpty() ? null : ptList.get(0);
    if (pt == null) {
      return null;
    } else if (!store.getTrips(pt.timestamp, new Date().getTime(), 1)
        .isEmpty()) {
      // A Trip already recorded between the partial trip's start and the current clock time, not
      // now, shows the trip was finished, so the partial trip is ignored.
      SdkLogger.debug("Partial trips are old. Ignoring them");
      return null;
    } else {
      return pt;
    }
  }

  public final long getTimestamp() {
    return now;
  }

  /**
   * Returns the last point in the range, or, with speed filtering, the last point that counts as
   * moving. Returns null when none qualifies.
   */
  private GPS findLastMovingPoint(final long start, final long end, boolean ignoreSpeed) {
    final ArrayList<GPS> gpsList = store.getGpsPoints(start, end);
    GPS lastGps = null;
    if (ignoreSpeed) {
      lastGps = gpsList.isEmpty() ? null : gpsList.get(gpsList.size() - 1);
    } else {
      // Last accepted point, used to estimate missing speeds.
      GPS previousGps = null;
      for (int i = 0; i < gpsList.size(); i++) {
        GPS gps = gpsList.get(i);
        // Points with accuracy above 30 are skipped entirely and never become previousGps.
        if (gps.horizontalAccuracy > 30) {
          continue;
        }
        double speedMs = gps.rawSpeed;
        // A negative rawSpeed means the speed is missing, so it is estimated from the previous
        // accepted point. For the first accepted point it stays negative, and that point does not
        // count as moving.
        if (speedMs < 0 && previousGps != null) {
          speedMs = previousGps.estimatedAverageSpeedFrom(gps);
        }
        // Speeds above 100 are discarded and do not become previousGps.
        if (speedMs > 100) {
          continue;
        }
        // A point at or above 2.2352 becomes the candidate. Slower points keep the earlier
        // candidate but still serve as previousGps for the next estimate.
        lastGps = (speedMs >= 2.2352f) ? gps : lastGps;
        previousGps = gps;
      }
    }

    return lastGps;
  }

  /**
   * checkPartialTrip calls exactly one of these methods per invocation.
   */
  public interface PartialTripCallback {

    void onPartialTrip(PartialTrip pt);

    void onStalePartialTrip();

    void onNoPartialTrip();
  }
}
