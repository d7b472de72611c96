/*
 * Represents a drive started by an SDK call with a tracking id. It ignores activity, GPS, motion
 * and mode changes, so only onTimeout ends it. onTimeout saves manualStopReason and moves to
 * getDefaultState. On entry this state ends any automatic drive in progress and starts a manual
 * drive under the stored tracking id. When entered from START, it resumes the drive instead.
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;
import com.gallevo.sdk.utilities.SdkLogger;

final class ManualDriveState extends TripState {

    /**
     * Set once in the constructor and passed to startDrive on entry.
     */
    private String trackingId;

    public ManualDriveState(final String trackingId,
                            final TripStateMachine.MachineData machineData) {
        super(DriveStatus.MANUAL_DRIVE, machineData);
        this.trackingId = trackingId;
    }

    @Override
    public final DriveStatus onActivity(final ActivityRecognitionResult activityResult) {
        return stateHolder.state;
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
        // The logged id is the new request's argument, which shadows the trackingId field; the
        // manual drive in progress is left unchanged.
        SdkLogger.debug(
            "Manual trip with tracking Id " + trackingId + " already in progress");
        return DriveStatus.MANUAL_DRIVE;
    }

    @Override
    public final DriveStatus onTimeout() {
        stateHolder.stateData.setString(
            "kTripEndReason", TripEndReasons.manualStopReason);
        return getDefaultState();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void enter(final StateHolder prevStateHolder,
                            final TripManager tripManager,
                            final SyncLock inTripLock) {
        // From an automatic drive, the running drive is stopped first, with the reason the leaving
        // state saved, normally manualStartReason. The manual drive then starts with a null start
        // time.
        switch (prevStateHolder.state) {
            case IN_DRIVE:
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
                tripManager.stopActivityUpdates();
                tripManager.stopDrive(
                    prevStateHolder.stateData.getString("kTripEndReason"));
                inTripLock.signal();
                tripManager.startDrive(trackingId, null);
                machineData.resetFeatures();
                break;
            case READY_FOR_DRIVE:
            case MAYBE_IN_DRIVE:
                // No drive is running in these states, so only activity updates are stopped before
                // the manual drive starts.
                tripManager.stopActivityUpdates();
                tripManager.startDrive(trackingId, null);
                machineData.resetFeatures();
                break;
            case START:
                tripManager.resumeDrive();
                break;
            case AUTO_DETECTION_OFF:
                tripManager.startDrive(trackingId, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        return stateHolder.state;
    }
}
