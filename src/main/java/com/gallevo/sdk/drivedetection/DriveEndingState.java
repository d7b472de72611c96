/*
 * Handles the period after activity data suggested that the drive is over, and decides whether it
 * really ended or continues. Three in-vehicle readings of 90 or more, or five GPS speed samples at
 * or above the threshold, return to IN_DRIVE. Walking or cycling after 150 seconds, or more than
 * driveEndTimeoutSeconds in this state, ends the trip through getDefaultState. The reason is saved
 * under "kTripEndReason" for the next state's enter. GPS fixes pass through the inherited stop and
 * walking detectors first.
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;

import java.util.ArrayList;
import java.util.Date;

public final class DriveEndingState extends TripState {

    /**
     * The previous accurate fix, used to estimate speed when a fix reports a negative raw speed.
     */
    private GPS lastGps;

    /**
     * List of speed samples from gps.
     */
    private ArrayList<Double> speedSamples = new ArrayList<>(32);

    /**
     * Timestamp in seconds when the state was entered.
     */
    private long startTimeSeconds = -1;

    /**
     * Count of activity updates with high in-vehicle confidence.
     */
    private int inVehicleCount = 0;

    public DriveEndingState(final TripStateMachine.MachineData machineData) {
        super(DriveStatus.DRIVE_ENDING, machineData);
        // The timer starts at construction, in wall-clock seconds; both the 150-second walking
        // check and checkDriveTimeout measure from here.
        startTimeSeconds = new Date().getTime() / 1000L;
    }

    @Override
    public final DriveStatus onActivity(final ActivityRecognitionResult activityResult) {
        final long currentTimeSeconds = new Date().getTime() / 1000L;

        final DetectedActivity mostProbableActivity = activityResult.getMostProbableActivity();
        final int activity = mostProbableActivity.getType();

        // Walking or cycling ends the trip only once the state is more than 150 seconds old;
        // earlier such readings fall through to the in-vehicle count.
        if ((DetectedActivity.ON_BICYCLE == activity || DetectedActivity.ON_FOOT == activity)
            && mostProbableActivity.getConfidence() > 50
            // Only after more than 150 seconds in this state.
            && (currentTimeSeconds - startTimeSeconds > 150)) {
            stateHolder.stateData.setString(
                "kTripEndReason", TripEndReasons.walkingActivityReason);
            return getDefaultState();
        }

        // Count the activity updates with high in-vehicle confidence.
        final int inVehicleConfidence = TripStateMachine.getInVehicleConfidence(activityResult);
        // The count is cumulative, not consecutive: readings below 90 in between do not reset it.
        if (inVehicleConfidence >= 90) {
            inVehicleCount++;
        }

        final int numInVehiclePointThreshold = 3;

        if (inVehicleCount >= numInVehiclePointThreshold) {
            inVehicleCount = 0;
            return DriveStatus.IN_DRIVE;
        }

        // Neither ending nor resuming applies, so only the elapsed time can end the trip.
        return checkDriveTimeout(currentTimeSeconds);
    }

    @Override
    public final DriveStatus onGps(final GPS gps) {
        // The stop detector sees every fix, even inaccurate ones, and takes priority. A true
        // result abandons the trip as invalid and goes straight to READY_FOR_DRIVE.
        if (feedStopDetector(gps)) {
            stateHolder.stateData.setString(
                "kTripEndReason", TripEndReasons.invalidTripReason);
            return DriveStatus.READY_FOR_DRIVE;
        }

        // Fixes with horizontalAccuracy above 30 are neither sampled nor given to feedGps; they
        // only advance the timeout, using the fix's own time.
        if (gps.horizontalAccuracy > 30) {
            return checkDriveTimeout(gps.timestamp / 1000L);
        }

        if (feedGps(gps)) {
            return DriveStatus.DRIVE_ENDING_BY_WALKING;
        }

        double rawSpeed = gps.rawSpeed;
        // A negative raw speed is replaced by an estimate from the previous fix. With no previous
        // fix the negative value is kept, and it can never count as fast.
        if (rawSpeed < 0.0 && lastGps != null) {
            rawSpeed = gps.estimatedAverageSpeedFrom(lastGps);
        }
        lastGps = gps;

        // Samples accumulate for the life of this state object, so the five qualifying samples
        // need not be consecutive. For example, speeds 3.0, 1.0, 2.5, 2.3, 0.5, 2.4, 3.1 give five
        // at or above the threshold and resume the drive on the seventh fix.
        speedSamples.add(rawSpeed);

        int numSpeedAbove = 0;
        for (final Double speedSample : speedSamples) {
            if (speedSample >= 2.2351999282836914 /* meters / sec speed */) {
                numSpeedAbove++;
            }
        }

        final boolean isDriving = numSpeedAbove >= 5;
        if (isDriving) {
            return DriveStatus.IN_DRIVE;
        }
        // lastGps was just set, so it is non-null; its millisecond timestamp is converted to
        // seconds to compare with startTimeSeconds.
        return checkDriveTimeout(lastGps.timestamp / 1000L);
    }

    @Override
    public final DriveStatus onMotion(final Motion motion) {
        if (motion != null && feedMotion(motion)) {
            return DriveStatus.DRIVE_ENDING_BY_WALKING;
        }

        return stateHolder.state;
    }

    private DriveStatus checkDriveTimeout(final long currentTimeInSeconds) {
        // The comparison is strictly greater: with the 300-second threshold, exactly 300 seconds
        // still stays, while 301 ends the trip with driveTimeoutReason.
        if ((currentTimeInSeconds - startTimeSeconds) > DriveThresholds.driveEndTimeoutSeconds) {
            stateHolder.stateData.setString(
                "kTripEndReason", TripEndReasons.driveTimeoutReason);
            return getDefaultState();
        }

        return stateHolder.state;
    }

    @Override
    public final DriveStatus onManualDrive(final String trackingId) {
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
        // No TripManager calls are made on entry, so the drive started by IN_DRIVE keeps running;
        // entry from a state outside an automatic drive is only logged.
        switch (prevStateHolder.state) {
            case MANUAL_DRIVE:
            case READY_FOR_DRIVE:
            case MAYBE_IN_DRIVE:
            case DRIVE_ENDING_BY_WALKING:
                logIllegalTransition(prevStateHolder.state);
                break;
            default:
                break;
        }
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        // AUTO_OFF saves autoOffReason so that AutoDetectionOffState.enter can pass it to
        // stopDrive.
        switch (mode) {
            case AUTO_OFF:
                stateHolder.stateData.setString(
                    "kTripEndReason", TripEndReasons.autoOffReason);
                return DriveStatus.AUTO_DETECTION_OFF;
            default:
                return stateHolder.state;
        }
    }
}
