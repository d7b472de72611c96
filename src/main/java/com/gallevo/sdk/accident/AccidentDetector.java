/*
 * Detects vehicle accidents from GPS fixes and raw accelerometer and gravity samples, and records
 * and broadcasts an event when one is found. Location updates arrive through onGps and are
 * filtered by speed, spacing and accuracy. After enough fast fixes, onGps starts the raw sensor
 * tracker, whose listener feeds onAccelerometer and onGravity. Each GPS fix and accelerometer
 * sample is passed to the current DetectorState, which returns the state to use next, starting
 * from WaitingState. When a state reports a crash through onAccidentDetected, nearby raw samples
 * are saved and an Event is persisted and broadcast. stopDetection sets the state to null, after
 * which every callback does nothing.
 */
package com.gallevo.sdk.accident;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.detection.accident.AccidentReport;
import com.gallevo.sdk.detection.accident.AccidentSettings;
import com.gallevo.sdk.detection.accident.DetectorState;
import com.gallevo.sdk.detection.accident.WaitingState;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.location.motion.RawSensorTracker;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.TimeWindowBuffer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONObject;

public final class AccidentDetector extends EventDetectorBase {

  private Context context;


  private IntervalTracker intervalTracker = new IntervalTracker();
  /**
   * Each history buffer is exposed to the detector states through the synchronized getters. onGps
   * also reads the buffer's first point to space and filter new fixes.
   */
  private TimeWindowBuffer<GPS> gpsHistory = new TimeWindowBuffer<>(150, GPS.class);
  private TimeWindowBuffer<RawAccelerometer> accelHistory =
      new TimeWindowBuffer<>(150, RawAccelerometer.class);
  // Gravity points are kept so they can be saved with an accident record.
  private TimeWindowBuffer<RawGravity> gravityHistory =
      new TimeWindowBuffer<>(150, RawGravity.class);
  private JSONObject configJson;
  private RawSensorTracker sensorCollector;
  /**
   * Counts accepted fixes faster than the speed threshold in onGps and is never reset, so the fast
   * fixes need not be consecutive.
   */
  private int lowSpeedCount = 0;

  /**
   * Checked by hasRequiredSensors before a detector is built; each listed type must have a default
   * sensor.
   */
  private static List<Integer> requiredSensorTypes = new ArrayList<Integer>() {
    {
      add(Sensor.TYPE_ACCELEROMETER);
    }
  };

  public static boolean hasRequiredSensors(Context context) {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    for (Integer sensorType : requiredSensorTypes) {
      if (sensorManager.getDefaultSensor(sensorType) == null) {
        return false;
      }
    }

    // The loop above has already confirmed that an accelerometer exists, so getDefaultSensor
    // cannot return null here. Its maximum range, in m/s² as SensorManager reports it, must be at
    // least 19.6.
    if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getMaximumRange() < 19.6) {
      return false;
    }
    return true;
  }

  private DetectorState detectorState;

  public AccidentDetector(
      Context context,
      DataPointDatabase database,
      LocalBroadcastManager localBroadcastManager,
      JSONObject accidentConfig,
      long tripStartTimestamp) {
    super(database, localBroadcastManager, tripStartTimestamp);
    AccidentDetector accidentDetector = this;
    this.context = context;

    RawSensorTracker.RawSensorListener listener = new RawSensorTracker.RawSensorListener() {
      @Override
      public void onGravity(RawGravity gravity) {
        accidentDetector.onGravity(gravity);
      }

      @Override
      public void onAccelerometer(RawAccelerometer acceleration) {
        accidentDetector.onAccelerometer(acceleration);
      }
    };
    // The tracker is only built here; onGps starts it once the fast-fix count reaches 10, so no
    // raw samples arrive before then.
    this.sensorCollector = new RawSensorTracker(context, listener, 100);
    this.configJson = accidentConfig;
    // The settings come from the same JSON that onAccidentDetected later copies into each report.
    detectorState = new WaitingState(this, new AccidentSettings(this.configJson));
    SdkLogger.debug("Starting accident detector");
  }

  public final Context getContext() {
    return this.context;
  }

  /**
   * Returns the buffer object itself, so callers see later additions; the lock is held only while
   * the reference is returned.
   */
  public final synchronized TimeWindowBuffer<GPS> getGpsHistory() {
    return this.gpsHistory;
  }

  public final synchronized TimeWindowBuffer<RawAccelerometer> getAccelHistory() {
    return this.accelHistory;
  }

  /**
   * Does nothing once stopDetection has nulled the state. Otherwise it saves raw samples, builds
   * the Event, persists it, and then broadcasts it with the accident info JSON attached.
   */
  public final synchronized void onAccidentDetected(AccidentReport report, ZDREventType eventType) {
    if (detectorState != null) {
      long eventTimestamp = report.accidentInfo.timestampMillis;

      // Persist raw accelerometer and gravity points around the crash to database as part of the record
      LinkedList<RawAccelerometer> accelPoints = accelHistory.getPoints();
      LinkedList<RawGravity> gravityPoints = gravityHistory.getPoints();

      // Walks from the last point to the first and never stops early, saving every sample within
      // 10000 ms on either side of the event. For example, with an event at 50000, a sample at
      // 41000 is saved, and one at 39000 is skipped.
      ListIterator<RawAccelerometer> accelIter = accelPoints.listIterator(accelPoints.size());
      while (accelIter.hasPrevious()) {
        RawAccelerometer currentPoint = accelIter.previous();
        if (Math.abs(eventTimestamp - currentPoint.timestamp) <= 10000) {
          database.saveAccidentRawAccelerometer(new AccidentRawAccelerometer(currentPoint));
        }
      }

      ListIterator<RawGravity> gravityIter = gravityPoints.listIterator(gravityPoints.size());
      while (gravityIter.hasPrevious()) {
        RawGravity currentPoint = gravityIter.previous();
        if (Math.abs(eventTimestamp - currentPoint.timestamp) <= 10000) {
          database.saveAccidentRawGravity(new AccidentRawGravity(currentPoint));
        }
      }

      // Serialize the accident info for the broadcast.
      Gson gson = new Gson();
      String accidentInfoJson = gson.toJson(report.accidentInfo);

      // The report's settings are replaced with this detector's config before report.toJson(), so
      // the event data always carries the JSON used to build AccidentSettings.
      report.accidentSettings = this.configJson.toString();

      /*
       * We create an Event out of this accident record.
       */
      Event accidentEvent = new Event();
      accidentEvent.eventType = eventType;
      accidentEvent.timestamp = eventTimestamp;
      accidentEvent.timestampEnd = eventTimestamp;
      accidentEvent.eventDetectorId = "sdk_accident_v1";
      accidentEvent.data = report.toJson();
      // TODO: Should lat, lon refelect the accident location or the current detection location?
      if (report.accidentLocation != null) {
        // Start and end coordinates are the same point. When the report has no location, the
        // Event's coordinates keep their default values.
        accidentEvent.longitudeStart = accidentEvent.longitudeEnd =
            report.accidentLocation.longitude;
        accidentEvent.latitudeStart = accidentEvent.latitudeEnd =
            report.accidentLocation.latitude;
      }

      // Persisted before the broadcast, so the record is stored even if broadcasting fails.
      persistEvent(accidentEvent);

      // Broadcast the event with the accident info attached.
      Bundle extraInfoBundle = new Bundle();
      extraInfoBundle.putString(
          "kEventBundleKeyAccidentInfoJSON", accidentInfoJson);
      broadcastEvent(accidentEvent, extraInfoBundle);
    }
  }

  public static AccidentInfo buildAccidentInfo(long timestampMillis,
                                               GPS location,
                                               GallevoAccidentConfidence confidence,
                                               long eventId,
                                               SdkPreferences prefs) {

    final AccidentInfo accidentInfo = new AccidentInfo();

    accidentInfo.driveId = Long.valueOf(eventId).toString();
    accidentInfo.location = (location != null)
        ? new LocationPoint(location.latitude, location.longitude) : null;
    accidentInfo.timestampMillis = timestampMillis;
    accidentInfo.sessionId = prefs.getSessionId();
    accidentInfo.trackingId = prefs.getTrackingId();
    accidentInfo.confidence = confidence;
    // Long.hashCode XORs the upper and lower 32 bits of the timestamp. That value is then XORed
    // with the driver id's hash, so the same timestamp and driver always give the same id. For
    // example, hashes 5 and 3 give "6". This call requires a driver id to be set in prefs.
    accidentInfo.accidentId = Integer.toString(
        Long.valueOf(timestampMillis).hashCode() ^ prefs.getDriverId().hashCode()
    );
    return accidentInfo;
  }

  public static AccidentReport createAccidentRecord(String accidentSettingsJson,
                                              AccidentInfo accidentInfo,
                                              Map<String, Double> votes,
                                              double maxPreSpeed,
                                              GPS accidentLocation,
                                              String reason) {
    AccidentReport accidentReport = new AccidentReport();
    accidentReport.accidentInfo = accidentInfo;
    accidentReport.accidentSettings = accidentSettingsJson;
    accidentReport.maxPreSpeed = maxPreSpeed;
    accidentReport.votes = votes;
    // A null GPS gives a null location, which onAccidentDetected then leaves off the Event.
    accidentReport.accidentLocation = (accidentLocation != null)
        ? new LocationPoint(accidentLocation.latitude, accidentLocation.longitude) : null;
    accidentReport.reason = reason;
    return accidentReport;
  }

  public final synchronized void onAccelerometer(RawAccelerometer acceleration) {
    if (detectorState != null) {
      this.accelHistory.add(acceleration);
      // Each state returns its successor, which replaces the current one.
      this.detectorState = detectorState.onAccelerometer(acceleration);
      intervalTracker.onAccelTimestamp(acceleration.timestamp);
    }
  }

  @Override
  public final void onMotion(Motion motion) { }

  @Override
  public final synchronized void onGps(GPS currentPoint) {
    // Ignore invalid speed values.
    if (currentPoint.rawSpeed < 0) {
      return;
    }

    if (detectorState != null) {
      // Filter GPS points with bad horizontal accuracy.
      try {
        // With an empty history, getFirst throws, so the first fix is added without the spacing or
        // accuracy checks.
        GPS prevPoint = gpsHistory.getPoints().getFirst();
        long prevTimeInMs = prevPoint.timestamp;
        long currentTimeInMs = currentPoint.timestamp;
        // Ignore GPS points which occur very close to each other
        if (currentTimeInMs - prevTimeInMs < 500) {
          return;
        }
        if (currentPoint.horizontalAccuracy > 30) {
          return;
        }
      } catch (NoSuchElementException e) {
        // No points in the history yet.
      }

      this.gpsHistory.add(currentPoint);
      // Low speed filter
      if (lowSpeedCount < 10) {
        // Fixes still count toward the history while below 10, but they are not given to the
        // state. The fix that raises the count to 10 is not forwarded either; only the next
        // accepted fix is.
        if (currentPoint.rawSpeed > 13.4112) {
          lowSpeedCount++;
        }
      } else {

        if (!sensorCollector.isStarted()) {
          this.sensorCollector.start();
        }

        // TODO: Handle mutliple gps points coming in very close intervals.
        detectorState = detectorState.onGpsPoint(currentPoint);
      }
    }
  }

  @Override
  public final synchronized void stopDetection(long systemTimestamp) {
    this.sensorCollector.stop();
    if (detectorState != null) {
      // The final tick runs while the state is still non-null, so onAccidentDetected, which checks
      // it, still handles a report made during this tick.
      detectorState.onTimeTick(systemTimestamp);
    }
    // From here on, onAccelerometer, onGravity, onGps and onAccidentDetected all return without
    // acting.
    detectorState = null;

    intervalTracker.logStats();
  }

  public final synchronized void onGravity(RawGravity gravity) {
    if (detectorState != null) {
      this.gravityHistory.add(gravity);
      intervalTracker.onGravityTimestamp(gravity.timestamp);
    }
  }

  public final class IntervalTracker {

    private final class IntervalStats {
      public long lastTimestamp = 0;
      public int over10msCount = 0;
      public int over13msCount = 0;
      public int sampleCount = 0;
    }

    private IntervalTracker.IntervalStats accelStats = new IntervalTracker.IntervalStats();
    private IntervalTracker.IntervalStats gravityStats = new IntervalTracker.IntervalStats();

    public final void onAccelTimestamp(long timestamp) {
      recordInterval(accelStats, timestamp);
    }

    private static void recordInterval(IntervalStats stats, long timestamp) {
      // A zero lastTimestamp means no sample yet, so the first sample only sets the reference time
      // and counts no interval.
      if (stats.lastTimestamp == 0) {
        stats.lastTimestamp = timestamp;
      } else {
        long deltaT = timestamp - stats.lastTimestamp;
        // A 15 ms gap counts in both totals, and a 12 ms gap only in over10msCount.
        if (deltaT > 13) {
          stats.over13msCount++;
        }
        if (deltaT > 10) {
          stats.over10msCount++;
        }

        // Counts intervals, not samples, so n samples give n - 1.
        stats.sampleCount++;
        stats.lastTimestamp = timestamp;
      }
    }

    public final void onGravityTimestamp(long ts) {
      recordInterval(gravityStats, ts);
    }

    public final void logStats() {
      if (accelStats.sampleCount > 0) {
        // For example, 4 intervals with one gap of 15 ms and one of 12 ms give 0.25 over 13 ms and
        // 0.50 over 10 ms.
        double over13msFraction = (double) accelStats.over13msCount / accelStats.sampleCount;
        double over10msFraction = (double) accelStats.over10msCount / accelStats.sampleCount;
        SdkLogger.debug(
            "Accel: threshold: %dms frac: %.2f threshold: %dms %.2f",
                13, over13msFraction, 10, over10msFraction);
      }

      if (gravityStats.sampleCount > 0) {
        double over13msFraction = gravityStats.over13msCount * 1.0 / gravityStats.sampleCount;
        double over10msFraction = gravityStats.over10msCount * 1.0 / gravityStats.sampleCount;
        SdkLogger.debug(
            "Grav: threshold: %dms frac: %.2f threshold: %dms %.2f",
            13, over13msFraction, 10, over10msFraction);
      }
    }
  }
}
