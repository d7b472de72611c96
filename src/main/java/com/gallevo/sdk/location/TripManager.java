/*
 * Coordinates drive detection and recording. Local broadcasts of GPS, motion and accident data
 * reach this manager through a NotificationReceiver, and GPS and motion points are passed on to a
 * TripStateMachine that is constructed with this manager. Each sensor or collector (location,
 * motion, geofence, activity, event detection, battery timers) sits in a nullable field, where
 * null means not running, and each start method creates one only when the field is null. A drive
 * lives in activeDrive from startDrive or resumeDrive until stopDrive, which works out the trip's
 * end time, duration, distance and speeds, checks it, and broadcasts a summary on
 * kNotificationTripPoint. Most methods synchronize on this instance, so the state machine, the
 * sensor managers and the broadcast callbacks never change these fields at the same time.
 */
package com.gallevo.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.core.SdkController;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripRecorder;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.accident.EventDetectionManager;
import com.gallevo.sdk.detection.accident.AccidentReport;
import com.gallevo.sdk.drivedetection.DriveStatus;
import com.gallevo.sdk.drivedetection.TripState;
import com.gallevo.sdk.drivedetection.TripStateMachine;
import com.gallevo.sdk.location.motion.MotionTracker;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.SpeedCalculator;
import com.gallevo.sdk.utilities.TripUtils;
import com.gallevo.sdk.utilities.TripValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class TripManager {
  private NotificationReceiver sensorReceiver;
  private final LocalBroadcastManager localBroadcastManager;
  private final UserActivityManager userActivityManager;
  private Context context;
  /**
   * Recorder for the drive in progress; it is null outside a drive. startDrive and resumeDrive
   * refuse to replace a non-null value, and only stopDrive clears it.
   */
  private TripRecorder activeDrive;
  private TripStateMachine driveDetector;
  private UploadScheduler uploadScheduler;
  private MotionTracker motionSensor;
  private LocationUpdateManager locationUpdater;
  private GeofenceManager geofenceMonitor;
  private EventDetectionManager eventDetectionManager;
  private PartialTripFinisher partialTripFinisher;
  /**
   * Created in the constructor with 3600 as its startUpdates interval and kept until stop().
   * highPowerTimer uses 300 and exists only between a drive's start and stopHighPowerTimers.
   */
  private BatteryMonitor periodicTimer;
  private BatteryMonitor highPowerTimer;
  /**
   * Held only from a drive start or resume until stopDrive, and only while shouldAcquireWakeLock
   * allowed it at that start.
   */
  private TripWakeLock wakeLock;
  private DataPointDatabase tripDatabase;
  /**
   * Set once by stop(). The manual-drive methods, onActivityRecognized and onGeofenceBreached test
   * it before touching driveDetector or geofenceMonitor, which may be null by then.
   */
  private boolean stopped;
  private ScheduledExecutorService executorService;

  public TripManager(Context context, GallevoDriveDetectionMode mode,
                     DataPointDatabase tripDatabase, UploadScheduler uploadScheduler,
                     ScheduledExecutorService service) {
    this.context = context;
    this.tripDatabase = tripDatabase;
    this.uploadScheduler = uploadScheduler;
    this.executorService = service;
    this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    this.userActivityManager = new UserActivityManager(context, this.executorService);
    // The state machine gets this manager and the starting mode; activity updates are not started
    // here and begin only through startActivityUpdates.
    this.driveDetector = new TripStateMachine(context, mode, this, this.tripDatabase);
    this.sensorReceiver = new NotificationReceiver(this);

    // register for location, motion and accident notifications.
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("kNotificationNewGPSPoint");
    intentFilter.addAction("kNotificationNewMotionPoint");
    intentFilter.addAction(EventDetectionManager.getBroadcastAction(ZDREventType.Accident));
    // Registered with LocalBroadcastManager, so only in-process broadcasts sent through it reach
    // sensorReceiver; stop() unregisters it.
    localBroadcastManager.registerReceiver(this.sensorReceiver, intentFilter);

    this.periodicTimer = new BatteryMonitor(context, this.tripDatabase, this.executorService);
    this.periodicTimer.startUpdates(3600);
    // The finisher is given the construction time in epoch milliseconds; resumeDrive replays
    // stored points only up to the finisher's getTimestamp().
    this.partialTripFinisher = new PartialTripFinisher(this.tripDatabase, new Date().getTime(), context);
  }

  /**
   * Returns null when no SdkController exists, so callers such as WakeupAlarmManager must handle
   * null; otherwise it returns whatever the controller's getDriveDetector gives.
   */
  public static TripManager getInstance() {
    SdkController controller = SdkController.peekInstance();
    if (controller == null) {
      return null;
    }
    return controller.getDriveDetector();
  }

  /**
   * Nulls partialTripFinisher, periodicTimer and driveDetector. Afterwards, listenForDriveEvents,
   * flushSession and the detection-mode methods must not be called. An active drive is not ended
   * here.
   */
  public synchronized void stop() {
    this.partialTripFinisher = null;
    this.periodicTimer.stopUpdates();
    this.periodicTimer = null;
    localBroadcastManager.unregisterReceiver(this.sensorReceiver);
    this.sensorReceiver = null;
    driveDetector.stop();
    this.driveDetector = null;
    stopped = true;
  }

  public synchronized void listenForDriveEvents() {
    // Picks the state machine's starting status from the stored partial trip. With none or a stale
    // one it uses the default state for the current mode; with a live one it uses IN_DRIVE for an
    // auto-started trip and MANUAL_DRIVE otherwise.
    partialTripFinisher.checkPartialTrip(new PartialTripFinisher.PartialTripCallback() {

      @Override
      public void onNoPartialTrip() {
        driveDetector.start(TripState.defaultStateFor(getDetectionMode()));
      }

      @Override
      public void onStalePartialTrip() {
        driveDetector.start(TripState.defaultStateFor(getDetectionMode()));
      }

      @Override
      public void onPartialTrip(PartialTrip trip) {
        if (trip.autoStart) {
          driveDetector.start(DriveStatus.IN_DRIVE);
        } else {
          driveDetector.start(DriveStatus.MANUAL_DRIVE);
        }
      }
    });
  }

  public synchronized void flushSession() {
    this.partialTripFinisher.saveFixedPartialTrip();
  }

  public synchronized GallevoDriveDetectionMode getDetectionMode() {
    return driveDetector.getMode();
  }

  public synchronized void setDetectionMode(GallevoDriveDetectionMode mode) {
    driveDetector.setMode(mode);
  }

  /**
   * Only logs the id and hands it to the state machine; when stopped, nothing reaches the state
   * machine.
   */
  public synchronized void startManualDrive(String trackingId) {
    if (stopped) {
      new IllegalStateException("TripManager is stopped.");
    } else {
      SdkLogger.debug("Manual drive started with : " + trackingId);
      driveDetector.startManualDrive(trackingId);
    }
  }

  /**
   * Ends a manual drive by reporting a timeout to the state machine rather than calling stopDrive
   * directly.
   */
  public synchronized void stopManualDrive() {
    if (stopped) {
      new IllegalStateException("TripManager is stopped.");
    } else {
      SdkLogger.debug("Manual drive stopped");
      driveDetector.onTimeout();
    }
  }

  public synchronized void startActivityUpdates() {
    userActivityManager.startUpdates();
  }

  public synchronized void stopActivityUpdates() {
    userActivityManager.stopUpdates();
  }

  /**
   * A second call while a tracker exists does nothing, and stopMotionSensing nulls the field so
   * the next start builds a fresh tracker.
   */
  public synchronized void startMotionSensing() {
    if (motionSensor == null) {
      motionSensor = MotionTracker.create(context, this.tripDatabase);
      motionSensor.start();
    }
  }

  public synchronized void stopMotionSensing() {
    if (motionSensor != null) {
      motionSensor.stop();
      motionSensor = null;
    }
  }

  /**
   * The request is used only when no updater exists, so a different request takes effect only
   * after stopLocationUpdates. startDrive and resumeDrive stop updates first so that the trip's
   * request replaces any running one.
   */
  public synchronized void startLocationUpdates(LocationRequest locationRequest) {
    if (locationUpdater == null) {
      locationUpdater =
          new LocationUpdateManager(this.context, executorService, this.tripDatabase,
                                    locationRequest);
      locationUpdater.start();
    }
  }

  public synchronized void stopLocationUpdates() {
    if (locationUpdater != null) {
      locationUpdater.stop();
      locationUpdater = null;
    }
  }

  /**
   * Builds the event detector from the event settings in the stored SDK config and starts it at
   * the drive's start timestamp. It is called only from startDrive and resumeDrive.
   */
  private synchronized void startDataCollection(long timestamp) {
    if (eventDetectionManager == null) {
      eventDetectionManager = new EventDetectionManager(context, this.tripDatabase,
          SdkPreferences.getInstance(context).getSdkConfig().getEventInfo());
      eventDetectionManager.start(timestamp);
    }
  }

  /**
   * Called only from stopDrive, with the trip end time already fixed there.
   */
  private synchronized void stopDataCollection(long timestamp) {
    if (eventDetectionManager != null) {
      eventDetectionManager.stop(timestamp);
      eventDetectionManager = null;
    }
  }

  /**
   * During a drive, runs a second battery monitor with interval 300 alongside the constructor's
   * 3600 one, and also starts motion sensing.
   */
  private synchronized void startHighPowerTimers() {
    SdkLogger.debug("Starting high power managers.");
    if (highPowerTimer == null) {
      highPowerTimer = new BatteryMonitor(this.context, this.tripDatabase, this.executorService);
      highPowerTimer.startUpdates(300);
    }
    startMotionSensing();
  }

  /**
   * Also stops motion sensing, so calling it outside a drive ends any tracker started through
   * startMotionSensing.
   */
  public synchronized void stopHighPowerTimers() {
    SdkLogger.debug("Stopping high power managers.");
    if (highPowerTimer != null) {
      highPowerTimer.stopUpdates();
      highPowerTimer = null;
    }
    stopMotionSensing();
  }

  /**
   * Unlike most methods here, this one is not synchronized. WakeupAlarmManager treats a non-null
   * result as being in a drive.
   */
  public TripRecorder getActiveDrive() {
    return activeDrive;
  }

  public synchronized void onActivityRecognized(ActivityRecognitionResult result) {
    if (stopped) {
      new IllegalStateException("TripManager is stopped.");
    } else {
      // The result is stored before the state machine sees it, so the saved history includes
      // results that trigger a state change.
      tripDatabase.saveRecognizedActivity(RecognizedActivity.fromActivityRecognitionResult(result));
      driveDetector.onActivity(result);
    }
  }

  public synchronized void startGeofenceMonitoring() {
    if (geofenceMonitor == null) {
      geofenceMonitor = new GeofenceManager(this.context, this.executorService);
      geofenceMonitor.start();
    }
  }

  public synchronized void stopGeofenceMonitoring() {
    if (geofenceMonitor != null) {
      geofenceMonitor.stop();
      geofenceMonitor = null;
    }
  }

  public synchronized void onGeofenceBreached(List<Geofence> list) {
    if (!stopped) {
      if (geofenceMonitor != null) {
        // Only the first geofence is logged, so a non-empty list is expected whenever a monitor
        // exists.
        SdkLogger.debug("Breached geo fence : " + list.get(0).toString());
        geofenceMonitor.onBreach();
      }
    }
  }

  public synchronized void startDrive(String trackingId, Long timestamp) {
    // A second start while a drive is active is only logged, and the running drive continues
    // unchanged.
    if (this.activeDrive != null) {
      SdkLogger.debug(getClass().getName() +
          ":Tried to start a new active drive without stopping the last one");
    } else {
      // The wake-lock decision is recomputed on every start, so a lock left from earlier is
      // released when the configuration now enables foreground optimization.
      if (this.shouldAcquireWakeLock()) {
        SdkLogger.debug("Acquiring wakelock");
        if (this.wakeLock == null) {
          this.wakeLock = new TripWakeLock();
          this.wakeLock.acquire();
        }
      } else {
        SdkLogger.debug("NOT Acquiring wakelock");
        if (this.wakeLock != null) {
          this.wakeLock.release();
          this.wakeLock = null;
        }
      }
      // Stopping before starting restarts location and the high-power managers even if they were
      // already running, so the drive's location request and timer take effect.
      stopLocationUpdates();
      stopHighPowerTimers();
      startHighPowerTimers();
      startLocationUpdates(TripUtils.createLocationRequest());
      // A null timestamp means now, in epoch milliseconds; the same value becomes the trip start
      // and the event detector's start.
      if (timestamp == null) {
        timestamp = Long.valueOf(new Date().getTime());
      }
      startDataCollection(timestamp);
      this.activeDrive =
          TripRecorder.create(timestamp.longValue(), trackingId,
                              SdkPreferences.getInstance(context).getSessionId());
      // Saves a PartialTrip for the new drive and forces a flush before the start is announced.
      tripDatabase.savePartialTrip(new PartialTrip(activeDrive.trip));
      tripDatabase.flushIfNeeded(true);
      Trip trip = activeDrive.trip;
      Bundle arguments = new Bundle();
      // Listeners on kNotificationTripPoint, including WakeupAlarmManager, receive the Trip under
      // the key TripStart.
      arguments.putParcelable("TripStart", trip);
      localBroadcastManager.sendBroadcast(
          new Intent("kNotificationTripPoint").putExtras(arguments));
      SdkLogger.debug("Started active drive.");
    }
  }

  private boolean shouldAcquireWakeLock() {
    GallevoConfiguration configuration =
            SdkPreferences.getInstance(context).getConfiguration();
    // acquire a wakelock only if one of the following is true
    // 1. No configuration is set
    // 2. Configuration is set, and foreground optimization is not enabled
    return (configuration == null || !configuration.getForegroundOptimization());
  }

  public synchronized void resumeDrive() {
    // Does nothing when there is no stored partial trip; otherwise it rebuilds the drive with the
    // partial trip's start, tracking id and session id.
    PartialTrip partialTrip = partialTripFinisher.getPartialTrip();
    if (partialTrip != null) {
      if (this.activeDrive != null) {
        SdkLogger.debug("Tried to resume a drive without stopping the last one");
      } else {
        if (this.shouldAcquireWakeLock()) {
          SdkLogger.debug("Acquiring wakelock");
          if (this.wakeLock == null) {
            this.wakeLock = new TripWakeLock();
            this.wakeLock.acquire();
          }
        } else {
          SdkLogger.debug("NOT Acquiring wakelock");
          if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
          }
        }
        stopLocationUpdates();
        stopHighPowerTimers();
        startHighPowerTimers();
        startLocationUpdates(TripUtils.createLocationRequest());
        // Event detection restarts from the original trip start, not from the current time.
        startDataCollection(partialTrip.timestamp);
        this.activeDrive = TripRecorder.create(partialTrip.timestamp, partialTrip.trackingId,
                                               partialTrip.sessionId);
        // Replays stored points from the partial trip's start up to one millisecond before the
        // partial trip finisher's timestamp. For example, a start of 1000 and a finisher timestamp of
        // 5000 query 1000 to 4999.
        long timestamp = partialTripFinisher.getTimestamp();
        ArrayList<GPS> locations =
            tripDatabase.getGpsPoints(partialTrip.timestamp, timestamp - 1);
        for (GPS location : locations) {
          this.activeDrive.addLocation(location);
        }
        Event trip_event = new Event();
        // set the default trip timestamps
        // if we have a recorded gps point then use it as the limit else use the
        // partialtrip timestamp
        trip_event.timestamp = partialTrip.timestamp;
        GPS lastRecordedGps = this.activeDrive.lastGps;
        if (lastRecordedGps != null) {
          trip_event.timestamp = lastRecordedGps.timestamp;
        }
        // The gap from the last replayed point (or the trip start) to the finisher timestamp is
        // stored as a MissingTripSection event.
        trip_event.timestampEnd = timestamp;
        trip_event.eventType = ZDREventType.MissingTripSection;
        // The gap event is saved and also broadcast under ResumeEvent, next to the Trip under
        // TripResume.
        tripDatabase.saveEvent(trip_event);
        Trip trip = this.activeDrive.trip;
        Bundle arguments = new Bundle();
        arguments.putParcelable("TripResume", trip);
        arguments.putParcelable("ResumeEvent", trip_event);
        localBroadcastManager
            .sendBroadcast(new Intent("kNotificationTripPoint").putExtras(arguments));
        SdkLogger.debug("Resumed active drive");
      }
    }
  }

  public synchronized void stopDrive(String tripEndReason) {
    if (this.activeDrive != null) {
      Trip trip = this.activeDrive.trip;
      boolean isManual = (this.activeDrive != null && this.activeDrive.hasTrackingId);
      // A drive with a tracking id ends now. Any other drive ends at its last GPS point, or at its
      // own start when none arrived, which gives it zero drive time.
      if (isManual) {
        // use the current time as the end time
        trip.timestampEnd = new Date().getTime();
      } else if (this.activeDrive.lastGps == null) {
        trip.timestampEnd = trip.timestamp;
      } else {
        // use the last gps point as the end time
        trip.timestampEnd = this.activeDrive.lastGps.timestamp;
      }
      trip.tripEndReason = (tripEndReason == null) ? "" : tripEndReason;

      // Collectors stop only after the end time is fixed, so the event detector stops at the same
      // timestamp that is stored on the trip.
      stopDataCollection(trip.timestampEnd);
      stopHighPowerTimers();
      stopLocationUpdates();
      // Drive time is in seconds: a trip from 1000 to 61000 ms gives (61000 - 1000) / 1000.0 =
      // 60.0.
      trip.driveTime = (trip.timestampEnd - trip.timestamp) / 1000.0;

      trip.distance = TripUtils.computeTripDistance(this.tripDatabase, trip);
      // Zero drive time gives an averageSpeed of -1 instead of an infinite or NaN result from
      // dividing by zero.
      if (0.0d != trip.driveTime) {
        trip.averageSpeed = trip.distance / trip.driveTime;
      } else {
        trip.averageSpeed = -1.0d;
      }
      ArrayList<GPS> trip_locations =
          tripDatabase.getGpsPoints(trip.timestamp, trip.timestampEnd);
      SpeedCalculator calculator = new SpeedCalculator(trip_locations);
      double maxSpeed = calculator.computeMaxSpeed();
      // maxSpeed is kept only when it exceeds the average, and is -1 otherwise. With an average of
      // -1, any non-negative maximum is kept.
      if (maxSpeed > trip.averageSpeed) {
        trip.maxSpeed = maxSpeed;
      } else {
        trip.maxSpeed = -1.0d;
      }

      java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance();
      // Validity is judged on the same points that produced maxSpeed. Only valid trips trigger
      // uploadIfEnabled, but invalid ones are still summarized and broadcast below.
      trip.isValid = TripValidator
          .isValidTrip(trip, trip_locations);
      SdkPreferences sdkPref = SdkPreferences.getInstance(context);
      TripUtils.applyAccidentDebugTimestamp(sdkPref, this.tripDatabase, trip);
      tripDatabase.flushIfNeeded(true);
      if (trip.isValid) {
        SdkLogger
            .debug(
                "Trip saved from " + timeFormat.format(new Date(trip.timestamp)) + " to " +
                    timeFormat.format(new Date(trip.timestampEnd)) + " d=" +
                    Double.valueOf(trip.distance).toString());
        uploadScheduler.uploadIfEnabled();
      } else {
        SdkLogger.debug(
            "Trip is invalid and discarded from " + timeFormat.format(new Date(trip.timestamp)) +
                " to " + timeFormat.format(new Date(trip.timestampEnd)) + " d=" +
                Double.valueOf(trip.distance).toString());
      }
      // Deletes PartialTrip records from the trip's start onward, which covers the record saved
      // when the drive began, and then clears the active drive.
      this.tripDatabase.deleteDataPoints(PartialTrip.class, trip.timestamp, -1);
      this.activeDrive = null;
      TripSummary tripSummary = TripUtils.buildTripSummary(trip, this.tripDatabase);
      Bundle arguments = new Bundle();
      // Listeners receive a TripSummary under TripEnd; the wake lock is released only after this
      // broadcast.
      arguments.putParcelable("TripEnd", tripSummary);
      localBroadcastManager.sendBroadcast(
          new Intent("kNotificationTripPoint").putExtras(arguments));
      if (this.wakeLock != null) {
        this.wakeLock.release();
        this.wakeLock = null;
      }
      SdkLogger.debug("Stopped active drive");
    }
  }

  synchronized void onGpsPoint(GPS gps) {
    // Each point goes to the active recorder first, then to the state machine. The null checks
    // cover points that arrive outside a drive or after stop() has cleared driveDetector.
    if (this.activeDrive != null) {
      this.activeDrive.addLocation(gps);
    }
    if (this.driveDetector != null) {
      this.driveDetector.onGps(gps);
    }
  }

  synchronized void onMotionPoint(Motion motion) {
    if (this.driveDetector != null) {
      this.driveDetector.onMotion(motion);
    }
  }

  synchronized void onAccidentDetected(Event event, long tripTimestamp) {
    // Events that AccidentReport rejects end here with nothing stored or uploaded.
    if (!AccidentReport.isNotFakeAccident(event)) {
      SdkLogger.debug("Not real accident");
      return;
    }
    SdkLogger.debug("Accident occured at %d", event.timestamp);
    long currentTimestamp = new Date().getTime();
    SdkPreferences sdkPref = SdkPreferences.getInstance(context);
    // The current time is stored as the debug timestamp and also passed as the upload time below.
    sdkPref.setDebugTimestamp(currentTimestamp);
    Trip trip = null;
    // The active trip is used only when its start equals tripTimestamp. Otherwise the database is
    // queried with tripTimestamp as both bounds, and a trip is used only if exactly one comes
    // back.
    if ((this.activeDrive == null) || (this.activeDrive.trip.timestamp != tripTimestamp)) {
      List<Trip> trips = this.tripDatabase.getTrips(tripTimestamp, tripTimestamp, 1);
      if (trips.size() == 1) {
        trip = trips.get(0);
      }
    } else {
      trip = this.activeDrive.trip;
    }

    if (trip == null) {
      SdkLogger.debug("Trip for accident not found");
    } else {
      uploadScheduler.uploadTrip(trip, currentTimestamp);
    }
  }

  /**
   * Wraps a partial wake lock that keeps the CPU running during a drive. acquire leaves no lock
   * when the power service or the lock is unavailable, and release does nothing once the lock is
   * gone.
   */
  private final class TripWakeLock {
    private PowerManager.WakeLock wakeLock = null;
    private TripManager tripManager = TripManager.this;

    final void acquire() {
      PowerManager pm = (PowerManager) this.tripManager.context.getSystemService(Context.POWER_SERVICE);
      if (pm != null) {
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.gallevo.sdk.TripWakeLock");
        if (this.wakeLock != null) {
          this.wakeLock.acquire();
        }
      }
    }

    final void release() {
      if (this.wakeLock != null) {
        this.wakeLock.release();
        this.wakeLock = null;
      }
    }
  }
}
