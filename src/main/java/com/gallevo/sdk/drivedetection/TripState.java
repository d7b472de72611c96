package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.drivedetection.TripStateMachine.MachineData;
import com.gallevo.sdk.location.TripManager;

/**
 * This is the common parent class for all states of the TSM.
 * All state classes are required to handle all callback methods and
 * return the state the TSM should change to.
 */
public abstract class TripState {

  /**
   * Carries a state's identifier and its TripStore to the next state through enter.
   */
  public static final class StateHolder {
    public DriveStatus state;
    public TripStore stateData;

    public StateHolder() {
      stateData = new TripStore();
    }
  }

  // Protected state variables.
  // Accessible by all subclasses.
  protected StateHolder stateHolder = new StateHolder();
  protected MachineData machineData;

  /**
   * Sets up the state identifier and the machine data.
   */
  public TripState(DriveStatus state, MachineData machineData) {
    this.stateHolder.state = state;
    this.machineData = machineData;
  }

  /**
   * Returns current state and data.
   */
  public StateHolder getStateHolder() {
    return stateHolder;
  }

  /**
   * Returns current state identifier.
   */
  public DriveStatus getState() {
    return this.stateHolder.state;
  }


  /**
   * Initializes the state when it is entered from another state.
   */
  public abstract void enter(StateHolder prevStateHolder, TripManager listener, SyncLock lock);

  /**
   * Feed a new activity recognition result into the state machine.
   */
  public abstract DriveStatus onActivity(ActivityRecognitionResult activityResult);

  /**
   * Feed a new GPS reading into the state machine.
   * @param gpsReading - GPS reading
   */
  public abstract DriveStatus onGps(GPS gpsReading);

  /**
   * Feed a new motion reading into the state machine.
   * @param motion - motion reading
   */
  public abstract DriveStatus onMotion(Motion motion);

  /**
   * Handle new detection mode update.
   */
  protected abstract DriveStatus onModeChange(GallevoDriveDetectionMode mode);

  /**
   * Handle timeout.
   * @return next state
   */
  public abstract DriveStatus onTimeout();

  /**
   * Handler to start a manual drive.
   * @param manualDriveId - id of the manual drive
   * @return state after the transition
   */
  public abstract DriveStatus onManualDrive(final String manualDriveId);


  /**
   * Feeds a GPS reading to the walking classifier.
   * @param gps
   * @return whether walking has been detected
   */
  protected final boolean feedGps(final GPS gps) {
    // The field is read on every call, so a classifier replaced by resetFeatures is used from the
    // next reading on.
    WalkingClassifier featureExtractor = this.machineData.featureExtractor;
    featureExtractor.updateGps(gps);
    // Once walking is detected, this stays true until the classifier is replaced.
    return featureExtractor.isWalkingDetected();
  }

  /**
   * Feeds a motion reading to the walking classifier.
   * @param motion
   * @return whether walking has been detected
   */
  protected final boolean feedMotion(final Motion motion) {
    WalkingClassifier featureExtractor = this.machineData.featureExtractor;
    featureExtractor.onMotion(motion);
    return featureExtractor.isWalkingDetected();
  }

  /**
   * Feeds a GPS reading to the stop detector.
   * @param gps
   * @return whether the trip has been rejected
   */
  protected final boolean feedStopDetector(final GPS gps) {
    AutoStartDetector stopDetector = this.machineData.getStopDetector();
    stopDetector.checkForAutoStart(gps);
    return stopDetector.isTripRejected();
  }

  /**
   * Lets the state react to the mode of the given machine data, then adopts it.
   */
  public final DriveStatus refresh(MachineData machineData) {
    // The handler gets the new mode as an argument; this.machineData is replaced only after it
    // returns.
    DriveStatus status = onModeChange(machineData.getMode());
    this.machineData = machineData;
    return status;
  }

  /**
   * Creates an exception describing an illegal state transition request;
   * it is not thrown.
   */
  protected final void logIllegalTransition(final DriveStatus state) {
    new IllegalStateException(
        "Illegal TSM state " + stateHolder.state.name() + " from " + state.name());
  }

  protected final DriveStatus getDefaultState() {
    return defaultStateFor(machineData.getMode());
  }

  /**
   * Only AUTO_OFF maps to AUTO_DETECTION_OFF; every other mode maps to READY_FOR_DRIVE.
   */
  public static final DriveStatus defaultStateFor(final GallevoDriveDetectionMode mode) {
    switch (mode) {
      case AUTO_OFF:
        return DriveStatus.AUTO_DETECTION_OFF;
      default:
        return DriveStatus.READY_FOR_DRIVE;
    }
  }
}
