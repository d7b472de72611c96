/*
 * Waits for activity updates that suggest a drive is starting, judging each reading against the
 * previous one. It moves to MAYBE_IN_DRIVE when the in-vehicle evidence is strong enough, and
 * ignores GPS, motion and timeout events. On entry it ends a drive left by IN_DRIVE, DRIVE_ENDING,
 * DRIVE_ENDING_BY_WALKING or MANUAL_DRIVE, using the reason that state saved. When coming from
 * START, MANUAL_DRIVE or AUTO_DETECTION_OFF, it restarts activity updates and geofencing.
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;

public final class ReadyForDriveState extends TripState {

    /**
     * May be seeded by the constructor; when it is null, the first update can only be remembered,
     * not judged.
     */
    private ActivityRecognitionResult lastActivity = null;

    public ReadyForDriveState(
            final TripStateMachine.MachineData machineData,
            final ActivityRecognitionResult activityResult) {
        super(DriveStatus.READY_FOR_DRIVE, machineData);
        lastActivity = activityResult;
    }

    @Override
    public final DriveStatus onActivity(final ActivityRecognitionResult activityResult) {
        final int inVehicleConfidence = TripStateMachine.getInVehicleConfidence(activityResult);
        int lastInVehicleConfidence = -1;
        if (lastActivity != null) {
            lastInVehicleConfidence = TripStateMachine.getInVehicleConfidence(lastActivity);
        }
        DriveStatus nextState = DriveStatus.READY_FOR_DRIVE;
        // The score is the previous confidence plus twice the current one, compared with 120.
        // Previous 20 and current 50 give 120, not below 120, so the result is MAYBE_IN_DRIVE.
        // Previous 40 and current 30 give 100 with the previous under 48, so the state stays
        // READY_FOR_DRIVE. Previous 50 and current 30 give 110, but the previous is at least 48,
        // so the result is MAYBE_IN_DRIVE.
        if (lastInVehicleConfidence != -1) {
            final int weight = 2;
            if (lastInVehicleConfidence + (weight * inVehicleConfidence) < (weight * 60)) {
                if (lastInVehicleConfidence < 48) {
                    nextState = DriveStatus.READY_FOR_DRIVE;
                } else {
                    nextState = DriveStatus.MAYBE_IN_DRIVE;
                }
            } else {
                nextState = DriveStatus.MAYBE_IN_DRIVE;
            }
        }

        // Updated on every call, including the first, so each reading is judged against the one
        // just before it.
        lastActivity = activityResult;

        return nextState;
    }

    @Override
    public final DriveStatus onGps(final GPS gps) {
        return stateHolder.state;
    }

    @Override
    public final DriveStatus onMotion(final Motion motion) {
        return stateHolder.state;
    }

    @Override
    public final DriveStatus onManualDrive(final String trackingId) {
        return DriveStatus.MANUAL_DRIVE;
    }

    @Override
    public final DriveStatus onTimeout() {
        return stateHolder.state;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void enter(final StateHolder prevStateHolder,
                            final TripManager tripManager,
                            final SyncLock inTripLock) {
        // MAYBE_IN_DRIVE and the in-drive states return early, which skips the restart of activity
        // updates and geofencing at the end.
        switch (prevStateHolder.state) {
            case START:
                tripManager.flushSession();
                break;
            case MAYBE_IN_DRIVE:
                tripManager.stopLocationUpdates();
                tripManager.stopMotionSensing();
                machineData.resetFeatures();
                return;
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
            case IN_DRIVE:
                // The in-trip lock is signalled before stopDrive, which receives the reason the
                // leaving state saved, such as invalidTripReason or driveTimeoutReason. The stop
                // detector is then disarmed for the next trip.
                inTripLock.signal();
                tripManager.stopDrive(
                    prevStateHolder.stateData.getString("kTripEndReason"));
                tripManager.stopMotionSensing();
                machineData.resetFeatures();
                machineData.getStopDetector().stop();
                return;
            case MANUAL_DRIVE:
                tripManager.stopDrive(
                    prevStateHolder.stateData.getString("kTripEndReason"));
                break;
            case AUTO_DETECTION_OFF:
                break;
            default:
                return;
        }
        // Reached from START, MANUAL_DRIVE and AUTO_DETECTION_OFF.
        tripManager.startActivityUpdates();
        tripManager.startGeofenceMonitoring();
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        switch (mode) {
            case AUTO_OFF:
                return DriveStatus.AUTO_DETECTION_OFF;
            default:
                return stateHolder.state;
        }
    }
}
