/*
 * Represents the resting state in which automatic drive detection is switched off. Activity, GPS,
 * motion and timeout events are all ignored here. Only a manual drive request or a mode change to
 * AUTO_ON leads out of this state. On entry it stops, through TripManager, whatever the previous
 * state had running. It ends any automatic or manual drive with the reason the previous state
 * saved under "kTripEndReason".
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;

/**
 * Auto Detection is off.
 */
public final class AutoDetectionOffState extends TripState {

    public AutoDetectionOffState(final TripStateMachine.MachineData machineData) {
        super(DriveStatus.AUTO_DETECTION_OFF, machineData);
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
        // No trip end reason is stored here, unlike in the in-drive states, because this state has
        // no drive of its own to end.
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
        // Each case stops what the listed previous state started; any state not listed, such as
        // START or STOP, falls to default and nothing is stopped.
        switch (prevStateHolder.state) {
            case READY_FOR_DRIVE:
                tripManager.stopActivityUpdates();
                tripManager.stopGeofenceMonitoring();
                break;
            case MAYBE_IN_DRIVE:
                tripManager.stopActivityUpdates();
                tripManager.stopLocationUpdates();
                tripManager.stopGeofenceMonitoring();
                tripManager.stopMotionSensing();
                machineData.resetFeatures();
                break;
            // The three in-drive states share one path. It signals the in-trip lock and ends the
            // drive with the reason the leaving state saved, for example autoOffReason from its
            // onModeChange. It then stops activity, geofence and motion sources and clears the
            // machine's features.
            case IN_DRIVE:
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
                inTripLock.signal();
                tripManager.stopDrive(
                    prevStateHolder.stateData.getString("kTripEndReason")
                );
                tripManager.stopActivityUpdates();
                tripManager.stopGeofenceMonitoring();
                tripManager.stopMotionSensing();
                machineData.resetFeatures();
                break;
            case MANUAL_DRIVE:
                tripManager.stopDrive(
                    prevStateHolder.stateData.getString("kTripEndReason"));
                tripManager.stopActivityUpdates();
                tripManager.stopGeofenceMonitoring();
                break;
            default:
                break;
        }
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        // Only AUTO_ON leaves this state, going to READY_FOR_DRIVE; any other mode, including
        // AUTO_OFF again, is ignored.
        switch (mode) {
            case AUTO_ON:
                return DriveStatus.READY_FOR_DRIVE;
            default:
                return stateHolder.state;
        }
    }
}
