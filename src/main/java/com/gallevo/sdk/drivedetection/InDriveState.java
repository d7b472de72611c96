/*
 * Represents an automatically detected drive in progress. An activity update moves to DRIVE_ENDING
 * when the in-vehicle confidence is 25 or less, or when the most probable activity is not
 * driving-compatible. GPS and motion samples feed the inherited detectors, which can abandon the
 * trip as invalid or hand over to DRIVE_ENDING_BY_WALKING. On entry this state starts or resumes
 * the drive in TripManager and signals the in-trip lock.
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;

import java.util.Date;

public final class InDriveState extends TripState {

    public InDriveState(
            final TripStateMachine.MachineData machineData, final SyncLock inTripLock) {
        super(DriveStatus.IN_DRIVE, machineData);
    }

    @Override
    public final DriveStatus onActivity(final ActivityRecognitionResult activityResult) {
        // Confidence above 25 is not enough on its own: the most probable activity must also be
        // IN_VEHICLE, STILL, UNKNOWN or TILTING. For example, confidence 40 with ON_FOOT most
        // probable moves to DRIVE_ENDING, and so does confidence 20 with any activity.
        boolean inCar = true;
        if (TripStateMachine
                .getInVehicleConfidence(activityResult) > 25) {
            switch (activityResult.getMostProbableActivity().getType()) {
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.STILL:
                case DetectedActivity.UNKNOWN:
                case DetectedActivity.TILTING:
                    break;
                default:
                    inCar = false;
                    break;
            }
        } else {
            inCar = false;
        }
        return inCar ? stateHolder.state : DriveStatus.DRIVE_ENDING;
    }

    @Override
    public final DriveStatus onGps(final GPS gps) {
        // This is checked before the accuracy filter, so the stop detector sees every fix. The
        // stored reason is later passed to stopDrive by ReadyForDriveState.enter.
        if (feedStopDetector(gps)) {
            stateHolder.stateData.setString(
                "kTripEndReason", TripEndReasons.invalidTripReason);
            return DriveStatus.READY_FOR_DRIVE;
        }

        // Inaccurate fixes are dropped here and never reach feedGps.
        if (gps.horizontalAccuracy > 30) {
            return stateHolder.state;
        }

        if (feedGps(gps)) {
            return DriveStatus.DRIVE_ENDING_BY_WALKING;
        }
        return stateHolder.state;
    }

    @Override
    public final DriveStatus onMotion(final Motion motion) {
        if (motion != null && feedMotion(motion)) {
            return DriveStatus.DRIVE_ENDING_BY_WALKING;
        }

        return stateHolder.state;
    }

    @Override
    public final DriveStatus onManualDrive(final String trackingId) {
        // Stored so that ManualDriveState.enter ends this automatic drive with a manual-start
        // reason before starting the manual one.
        stateHolder.stateData.setString(
            "kTripEndReason", TripEndReasons.manualStartReason);
        return DriveStatus.MANUAL_DRIVE;
    }

    @Override
    public final DriveStatus onTimeout() {
        return stateHolder.state;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void enter(
            final StateHolder prevStateHolder,
            final TripManager tripManager,
            final SyncLock inTripLock) {
        switch (prevStateHolder.state) {
            // From START the drive is resumed rather than started, so activity updates and
            // geofencing are restarted before resumeDrive.
            case START:
                tripManager.startActivityUpdates();
                tripManager.startGeofenceMonitoring();
                inTripLock.signal();
                tripManager.resumeDrive();
                break;
            case MANUAL_DRIVE:
                logIllegalTransition(prevStateHolder.state);
                break;
            case READY_FOR_DRIVE:
            case MAYBE_IN_DRIVE:
                // Uses the start time that MaybeInDriveState recorded from its first strong
                // reading or accurate fix, or the current wall-clock time if none was recorded.
                // The stop detector receives the same time, so its window begins with the trip.
                final Long maybeTripStartTimestamp = prevStateHolder.stateData
                        .getLong("kMaybeTripStartTimestamp");
                final long tripStartTimestamp = (maybeTripStartTimestamp != null)
                        ? maybeTripStartTimestamp : new Date().getTime();
                tripManager.startDrive(null, tripStartTimestamp);
                inTripLock.signal();
                machineData.getStopDetector().setStartTimestamp(tripStartTimestamp);
                break;
            // Returning from an ending state continues the same drive, so only the lock is
            // signalled.
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
                inTripLock.signal();
                break;

            default:
                break;
        }
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        switch (mode) {
            // AUTO_OFF stores autoOffReason so that the drive is stopped with it on entry to
            // AUTO_DETECTION_OFF.
            case AUTO_OFF:
                stateHolder.stateData.setString(
                    "kTripEndReason", TripEndReasons.autoOffReason);
                return DriveStatus.AUTO_DETECTION_OFF;
            default:
                return stateHolder.state;
        }
    }
}
