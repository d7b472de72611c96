/*
 * Terminal state that tears the machine down. Every event handler, including manual drive requests
 * and mode changes, returns this state, so none requests a change. On entry it signals the in-trip
 * lock and stops any drive with teardownReason. It then stops high-power timers and the location,
 * activity, geofence and motion sources, and resets the machine's features.
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;

public final class StopState extends TripState {

    public StopState(final TripStateMachine.MachineData machineData) {
        super(DriveStatus.STOP, machineData);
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
        return stateHolder.state;
    }

    @Override
    public final DriveStatus onTimeout() {
        return stateHolder.state;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void enter(final StateHolder prevStateHolder, final TripManager tripManager,
                            final SyncLock inTripLock) {
        // There is no switch on the previous state: the full teardown runs whichever state came
        // before.
        inTripLock.signal();
        tripManager.stopDrive(TripEndReasons.teardownReason);
        tripManager.stopHighPowerTimers();
        tripManager.stopLocationUpdates();
        tripManager.stopActivityUpdates();
        tripManager.stopGeofenceMonitoring();
        tripManager.stopMotionSensing();
        machineData.resetFeatures();
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        return stateHolder.state;
    }

}
