package com.gallevo.sdk.drivedetection;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.location.TripManager;
import com.gallevo.sdk.utilities.SdkLogger;

/**
 * Manages the SDK's drive detection states using the State design pattern.
 * Incoming readings are handed to the current state, which returns the
 * state to change to.
 */
public final class TripStateMachine {

  /**
   * One instance is shared by every state this machine creates, so a mode or classifier change
   * made through it reaches whichever state is current.
   */
  static final class MachineData {
    private GallevoDriveDetectionMode mode;
    WalkingClassifier featureExtractor;
    private AutoStartDetector stopDetector;

    MachineData(
        final GallevoDriveDetectionMode mode,
        final DataPointDatabase dataPointDatabase) {
      this.mode = mode;
      this.featureExtractor = new WalkingClassifier();
      this.stopDetector = new AutoStartDetector(dataPointDatabase);
    }

    public GallevoDriveDetectionMode getMode() {
      return mode;
    }

    /**
     * Replaces the classifier instead of clearing it, which drops any open window and a latched
     * walking flag.
     */
    public void resetFeatures() {
      featureExtractor = new WalkingClassifier();
    }

    public AutoStartDetector getStopDetector() {
      return stopDetector;
    }

  }

  private TripManager listener;
  private TripState currentState;
  private SyncLock lock;
  private boolean started = false;
  private MachineData machineData;
  private ActivityRecognitionResult lastActivity;

  public TripStateMachine(
      final Context context,
      final GallevoDriveDetectionMode mode,
      final TripManager listener,
      final DataPointDatabase dataPointDatabase) {
    this.listener = listener;
    this.lock = new SyncLock();
    this.machineData = new MachineData(mode, dataPointDatabase);
  }

  /**
   * Starts the TSM in the given state.
   */
  public synchronized void start(DriveStatus state) {
    currentState = createState(state, machineData, null);
    // There is no previous state on a first start, so the holder passed to enter reports START and
    // carries a new, empty TripStore.
    TripState.StateHolder defaultHolder = new TripState.StateHolder();
    defaultHolder.state = DriveStatus.START;
    SdkLogger.debug("UserState starting with %s", state.name());
    currentState.enter(defaultHolder, listener, lock);
    started = true;
  }

  /**
   * Stops the TSM by moving it to the STOP state.
   */
  public synchronized void stop() {
    // Must follow start(), since currentState is null before then; if already in STOP, nothing is
    // re-entered.
    changeState(DriveStatus.STOP, null);
    started = false;
  }

  /**
   * Returns the drive detection mode that the TSM is operating at
   */
  public synchronized GallevoDriveDetectionMode getMode() {
    return machineData.getMode();
  }

  /**
   * Feeds an activity recognition result into the current state and
   * remembers it as the last activity.
   */
  public synchronized void onActivity(final ActivityRecognitionResult activityResult) {
    // Readings that arrive before start or after stop are dropped.
    if (!this.started) {
      SdkLogger.debug("TripStateMachine not started");
      return;
    }
    // lastActivity is updated only after the transition, so a READY_FOR_DRIVE state created by
    // this result receives the previous result, not this one.
    changeState(currentState.onActivity(activityResult), null);
    this.lastActivity = activityResult;
  }

  /**
   * Feed a new GPS reading into the state machine.
   */
  public synchronized void onGps(final GPS gpsReading) {
    if (!this.started) {
      SdkLogger.debug("TripStateMachine not started");
      return;
    }
    changeState(currentState.onGps(gpsReading), null);
  }
  /**
   * Feed a new motion reading into the state machine.
   */
  public synchronized void onMotion(final Motion motion) {
    if (!this.started) {
      SdkLogger.debug("TripStateMachine not started");
      return;
    }
    changeState(currentState.onMotion(motion), null);
  }

  /**
   * Sets the mode for the drive detection engine and lets the current
   * state react to it, which may change the state.
   * @param mode - the detection mode the TSM should operate at
   */
  public synchronized void setMode(final GallevoDriveDetectionMode mode) {
    // A repeated mode changes nothing, and while not started the new mode is not stored at all.
    if (mode != this.machineData.getMode() && started) {
      this.machineData.mode = mode;
      // The mode is written into the shared MachineData first, so the current state and any state
      // it switches to see the new mode.
      changeState(currentState.refresh(this.machineData), null);
    }
  }

  /**
   * Passes a manual drive request to the current state.
   *
   * @param manualDriveId Id of the manual drive
   */
  public synchronized void startManualDrive(final String manualDriveId) {
    if (!this.started) {
      SdkLogger.debug("TripStateMachine not started");
      return;
    }
    // Only manual drive requests pass an id; other transitions build states with a null id.
    changeState(currentState.onManualDrive(manualDriveId), manualDriveId);
  }

  /**
   * Passes a timeout to the current state.
   */
  public synchronized void onTimeout() {
    if (!this.started) {
      SdkLogger.debug("TripStateMachine not started");
      return;
    }
    changeState(currentState.onTimeout(), null);
  }

  /**
   * Changes to the given state if it differs from the current one and
   * enters it with the previous state's holder.
   */
  private void changeState(DriveStatus newState, String manualDriveId) {
    // A null result from a handler means stay in the current state.
    if (newState == null) {
      return;
    }
    // The outgoing state is kept so its holder can be handed to the new state after the field is
    // replaced.
    final TripState currentState = this.currentState;
    // Returning the current state does not re-enter it, so enter runs once per actual change.
    if (currentState.getState() != newState) {
      SdkLogger.debug("UserState changing from " +
          currentState.getState().name() + " to " + newState.name());
      this.currentState = createState(newState, machineData, manualDriveId);
      this.currentState.enter(currentState.getStateHolder(), listener, lock);
    }
  }

  /**
   * Helper function for creation of states.
   */
  private TripState createState(DriveStatus newState, MachineData machineData, String manualDriveId) {
    TripState createdState;
    switch (newState) {
      case AUTO_DETECTION_OFF:
        createdState = new AutoDetectionOffState(machineData);
        break;
      case READY_FOR_DRIVE:
        createdState = new ReadyForDriveState(machineData, this.lastActivity);
        break;
      case MAYBE_IN_DRIVE:
        createdState = new MaybeInDriveState(machineData);
        break;
      case IN_DRIVE:
        createdState = new InDriveState(machineData, lock);
        break;
      case DRIVE_ENDING_BY_WALKING:
        createdState = new WalkingDriveEndingState(machineData);
        break;
      case DRIVE_ENDING:
        createdState = new DriveEndingState(machineData);
        break;
      case MANUAL_DRIVE:
        createdState = new ManualDriveState(manualDriveId, machineData);
        break;
      case STOP:
        createdState = new StopState(machineData);
        break;
      default:
        createdState = null;
        new IllegalStateException("Cannot transition to state: " + newState.name());
        break;
    }
    return createdState;
  }

  /**
   * Returns 0 when IN_VEHICLE is not among the probable activities. For example, ON_FOOT 60 and
   * IN_VEHICLE 30 give 30.
   */
  static int getInVehicleConfidence(ActivityRecognitionResult result) {
    for (DetectedActivity activity : result.getProbableActivities()) {
      if (activity.getType() == DetectedActivity.IN_VEHICLE) {
        return activity.getConfidence();
      }
    }
    return 0;
  }

}
