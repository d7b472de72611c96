/*
 * Handles a drive that may have ended because the inherited detectors saw walking. Three
 * in-vehicle readings of 90 or more, or three GPS speed samples at or above the threshold, resume
 * IN_DRIVE. Otherwise, activity events and accurate GPS fixes that do not resume it, as well as
 * motion events, check whether a minute has passed since the state object was built. If so, the
 * trip ends through getDefaultState with walkingDetectorReason. GPS fixes also go to the stop
 * detector, which can abandon the trip as invalid.
 */
package com.gallevo.sdk.drivedetection;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.location.TripManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Entered when the drive may have ended because the user started walking.
 * After a one minute timeout the trip is ended unless driving resumes.
 */
final class WalkingDriveEndingState extends TripState {

    /**
     * The number of activity readings of 90 or more needed to resume; the count is cumulative, not
     * consecutive.
     */
    private static final int inVehicleConfidenceCountThreshold = 3;

    private GPS lastGps;

    /**
     * List of speed samples from gps.
     */
    private ArrayList<Double> speedSamples = new ArrayList<>(32);

    private int inVehicleCount = 0;

    /**
     * Timestamp when the state was entered.
     */
    private long startTimeMillis = new Date().getTime();

    WalkingDriveEndingState(final TripStateMachine.MachineData machineData) {
        super(DriveStatus.DRIVE_ENDING_BY_WALKING, machineData);
    }

    @Override
    public final DriveStatus onActivity(final ActivityRecognitionResult activityResult) {
        final int inVehicleConfidence = TripStateMachine.getInVehicleConfidence(activityResult);

        if (inVehicleConfidence >= 90) {
            inVehicleCount++;
        }

        if (inVehicleCount >= inVehicleConfidenceCountThreshold) {
            inVehicleCount = 0;
            return DriveStatus.IN_DRIVE;
        } else {
            // Activity results are timed with the device's wall clock, while GPS and motion events
            // pass their own timestamps to the same check.
            final long current = new Date().getTime();
            return checkWalkingTimeout(current);
        }
    }

    @Override
    public final DriveStatus onGps(final GPS gps) {
        // Runs before the accuracy filter, so every fix reaches the stop detector. Unlike IN_DRIVE
        // and DRIVE_ENDING, this state does not give fixes to feedGps.
        if (feedStopDetector(gps)) {
            stateHolder.stateData.setString(
                "kTripEndReason", TripEndReasons.invalidTripReason);
            return DriveStatus.READY_FOR_DRIVE;
        }
        // Inaccurate fixes are not sampled, but they can still end the trip by time.
        if (gps.horizontalAccuracy > 30) {
            return checkWalkingTimeout(gps.timestamp);
        }
        double rawSpeed = gps.rawSpeed;
        if (rawSpeed < 0.0 && lastGps != null) {
            rawSpeed = gps.estimatedAverageSpeedFrom(lastGps);
        }
        lastGps = gps;

        speedSamples.add(rawSpeed);
        int numSpeedAbove = 0;
        for (final Double speedSample : speedSamples) {
            if (speedSample >= 2.2351999282836914 /* meters / sec speed */) {
                numSpeedAbove++;
            }
        }

        // Only three qualifying samples are needed here, against five in DriveEndingState, and
        // they accumulate over this state's lifetime.
        boolean isDriving = numSpeedAbove >= 3;
        if (isDriving) {
            return DriveStatus.IN_DRIVE;
        }
        return checkWalkingTimeout(lastGps.timestamp);
    }

    @Override
    public final DriveStatus onMotion(final Motion motion) {
        // Motion data is not analysed here; only its timestamp feeds the timeout.
        return checkWalkingTimeout(motion.timestamp);
    }

    @Override
    public final DriveStatus onManualDrive(final String trackingId) {
        // Saved so that ManualDriveState.enter stops this drive with a manual-start reason.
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
        // Only IN_DRIVE and DRIVE_ENDING are expected predecessors; entry signals the in-trip lock
        // and keeps the drive running.
        switch (prevStateHolder.state) {
            case MANUAL_DRIVE:
            case START:
            case AUTO_DETECTION_OFF:
            case READY_FOR_DRIVE:
            case MAYBE_IN_DRIVE:
                logIllegalTransition(prevStateHolder.state);
                break;
            case IN_DRIVE:
            case DRIVE_ENDING:
                inTripLock.signal();
                break;
            default:
                break;
        }
    }

    @Override
    protected final DriveStatus onModeChange(final GallevoDriveDetectionMode mode) {
        switch (mode) {
            case AUTO_OFF:
                // Saved so that the drive is stopped with autoOffReason on entry to
                // AUTO_DETECTION_OFF.
                stateHolder.stateData.setString(
                    "kTripEndReason", TripEndReasons.autoOffReason);
                return DriveStatus.AUTO_DETECTION_OFF;
            default:
                return stateHolder.state;
        }
    }

    /**
     * Ends the trip once a minute has passed since this state was entered.
     */
    private DriveStatus checkWalkingTimeout(final long timestamp) {
        // The minute is inclusive: with entry at T ms, a timestamp of T+59999 stays and T+60000
        // ends the trip.
        if (timestamp - startTimeMillis >= 60 * 1000) {
            stateHolder.stateData.setString(
                "kTripEndReason", TripEndReasons.walkingDetectorReason);
            return getDefaultState();
        }
        return stateHolder.state;
    }
}
