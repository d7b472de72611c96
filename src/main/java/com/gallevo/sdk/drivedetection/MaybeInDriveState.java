/*
 * Decides whether a suspected drive is real. Activity updates promote it to IN_DRIVE after three
 * in-vehicle readings of 90 or more. They drop it to READY_FOR_DRIVE on a reading below 15, or
 * once maybeStartTimeoutMillis of wall-clock time have passed. Accurate GPS fixes promote it after
 * three speed samples at or above the threshold, unless the fixes already span more than that
 * timeout. The first strong reading or accurate fix records the candidate start in stateData, and
 * InDriveState.enter uses it as the drive's start time.
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.ArrayList;
import java.util.Date;

public final class MaybeInDriveState extends TripState {

    /**
     * Last gps point received in this MAYBE_IN_DRIVE invocation.
     */
    private GPS lastGps;

    /**
     * First gps point received in this MAYBE_IN_DRIVE invocation.
     */
    private GPS firstGps;

    /**
     * High in-vehicle confidence activity count.
     */
    private int inVehicleCount = 0;

    /**
     * List of speed samples from gps.
     */
    private ArrayList<Double> speedSamples = new ArrayList<>(32);

    /**
     * Wall-clock milliseconds at construction. Only onActivity compares against this value, so
     * without activity updates this timeout never fires.
     */
    private long startTimeMillis = new Date().getTime();

    /**
     * True once the start of the possible trip was recorded.
     */
    private boolean startTimestampSet = false;

    public MaybeInDriveState(final TripStateMachine.MachineData machineData) {
        super(DriveStatus.MAYBE_IN_DRIVE, machineData);
    }

    @Override
    public final DriveStatus onActivity(final ActivityRecognitionResult activityResult) {
        if (new Date().getTime() - startTimeMillis > DriveThresholds.maybeStartTimeoutMillis) {
            return DriveStatus.READY_FOR_DRIVE;
        }
        final int inVehicleConfidence = TripStateMachine.getInVehicleConfidence(activityResult);
        // recordMaybeStart keeps only its first call, so this activity's time becomes the trip
        // start only if no earlier strong reading or accurate fix came first.
        if (inVehicleConfidence >= 90) {
            recordMaybeStart(activityResult.getTime());

            inVehicleCount++;
            if (inVehicleCount >= 3) {
                return DriveStatus.IN_DRIVE;
            }
        }

        // Confidences from 15 to 89 neither confirm nor reject the drive; only the count or the
        // timeout can then end the wait.
        if (inVehicleConfidence < 15) {
            return DriveStatus.READY_FOR_DRIVE;
        }

        return stateHolder.state;
    }

    @Override
    public final DriveStatus onGps(final GPS gps) {
        // Inaccurate fixes are ignored entirely: they set no firstGps, record no start and add no
        // sample.
        if (gps.horizontalAccuracy > 30) {
            return stateHolder.state;
        }

        // A positive walking result from feedGps abandons the suspected drive via getDefaultState,
        // without storing a reason.
        if (feedGps(gps)) {
            return getDefaultState();
        }
        double rawSpeed = gps.rawSpeed;
        if (rawSpeed < 0.0 &&  lastGps != null) {
            rawSpeed = gps.estimatedAverageSpeedFrom(lastGps);
            SdkLogger.debug("Estimated raw speed: " + rawSpeed);
        }

        // The start is recorded before sampling, so the first accurate fix marks the start even if
        // its speed is low.
        recordMaybeStart(gps.timestamp);
        if (firstGps == null) {
            firstGps = gps;
        }

        lastGps = gps;

        speedSamples.add(rawSpeed);

        return decideFromSamples();
    }

    @Override
    public final DriveStatus onMotion(final Motion motion) {
        if (motion != null && feedMotion(motion)) {
            return getDefaultState();
        }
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
    public final void enter(final TripState.StateHolder prevStateHolder,
                            final TripManager tripManager,
                            final SyncLock inTripLock) {
        // Only READY_FOR_DRIVE is an expected predecessor. It starts location updates and motion
        // sensing, which ReadyForDriveState.enter stops when this state falls back.
        switch (prevStateHolder.state) {
            case IN_DRIVE:
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
            case MANUAL_DRIVE:
                logIllegalTransition(prevStateHolder.state);
                break;

            case READY_FOR_DRIVE:
                tripManager.startLocationUpdates(
                    com.gallevo.sdk.utilities.TripUtils.createLocationRequest());
                machineData.resetFeatures();
                tripManager.startMotionSensing();
                break;

            default:
                break;
        }
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        switch (mode) {
            case AUTO_OFF:
                // nothing to save in this non-trip state
                return DriveStatus.AUTO_DETECTION_OFF;
            default:
                return stateHolder.state;
        }
    }

    /**
     * The GPS span check runs before the speed count. Once the first and last accurate fixes are
     * more than maybeStartTimeoutMillis apart (150000 ms as initialised), the result is
     * READY_FOR_DRIVE even if fast samples exist. For example, fixes at 0, 60000 and 160000 ms at
     * 3.0 m/s have only two fast samples after the second fix. The third fix then returns
     * READY_FOR_DRIVE.
     */
    private DriveStatus decideFromSamples() {
        if (firstGps != null && lastGps != null) {
            if (lastGps.timestamp - firstGps.timestamp > DriveThresholds.maybeStartTimeoutMillis) {
                return DriveStatus.READY_FOR_DRIVE;
            }
        }

        int numSpeedAbove = 0;
        for (final Double speedSample : speedSamples) {
            if (speedSample >=
                2.2351999282836914 /* meters / sec speed */) {
                numSpeedAbove++;
            }
        }
        SdkLogger.debug("Num speed points: " + numSpeedAbove);

        // Three qualifying samples, counted over all accurate fixes in this state and not
        // necessarily consecutive.
        boolean isDriving = numSpeedAbove >= 3;
        if (isDriving) {
            return DriveStatus.IN_DRIVE;
        }

        return stateHolder.state;
    }

    /**
     * The first call wins and later calls are ignored, so the earliest evidence defines the trip
     * start.
     */
    private void recordMaybeStart(final long gpsTimestampMillis) {
        if (!startTimestampSet) {
            stateHolder.stateData.setLong(
                "kMaybeTripStartTimestamp", gpsTimestampMillis);
            startTimestampSet = true;
        }
    }
}
