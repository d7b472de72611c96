package com.gallevo.sdk.detection.accident;

import com.gallevo.sdk.accident.AccidentDetector;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.RawAccelerometer;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Implements PRE-IMPACT behavior.
 * - Monitors the accelerometer and GPS and waits for an impact.
 */
public final class WaitingState extends DetectorState {

    public WaitingState(AccidentDetector detectionContext, AccidentSettings settings) {
        super(detectionContext, settings);
    }

    @Override
    public DetectorState onGpsPoint(GPS gps) {
        return this;
    }

    @Override
    public DetectorState onTimeTick(long currentTimestamp) {
        return this;
    }

    @Override
    public DetectorState onAccelerometer(RawAccelerometer accel) {
        DetectorState nextState = this;
        // 29.43 m/s² is 3 × 9.81, so only a sample of at least 3 g can trigger.
        if (accel.accelerationXYZMagnitude() >= 29.43) {
            long impactTime = accel.timestamp;

            // Search for a previous acceleration event
            RawAccelerometer impactAccel = null;

            // Search for values within the last second that might correspond to impact
            LinkedList<RawAccelerometer> accelHistory = getDetectionContext().getAccelHistory().getPoints();
            ListIterator<RawAccelerometer> listItr = accelHistory.listIterator(accelHistory.size());
            // Scans newest first for a sample of at least 2 g (19.62 m/s²) within the second
            // before the trigger. The latest such sample becomes the impact time.
            while (listItr.hasPrevious()) {
                RawAccelerometer prevAccel = listItr.previous();
                if (prevAccel.timestamp <= impactTime && prevAccel.timestamp >= impactTime - 1000 &&
                        prevAccel.accelerationXYZMagnitude() >= 19.62) {
                    // This is probably the impact if a pre-collision point is not found
                    impactAccel = prevAccel;
                    break;
                }
            }

            if (impactAccel == null) {
                // Without a 2 g sample in that second the trigger is ignored.
                return nextState;
            }

            // Check if we got impact, save off impact event time
            long impactEventTime = impactAccel.timestamp;

            // Check for a minimum speed before impact
            GPS gps = findGpsWithin(accel.timestamp - 10 * 1000, accel.timestamp);

            // Find the highest speed in the 5 seconds before the impact
            long timestampLeft = accel.timestamp - 5 * 1000;
            long windowLength = accel.timestamp - timestampLeft;
            double maxSpeed = -1;
            GPS preIPGps = null;

            for (GPS gpsPoint : getDetectionContext().getGpsHistory().getPoints()) {
                long delta = gpsPoint.timestamp - timestampLeft;
                if (delta < 0) {
                    break;  // not in window
                }
                // Keeps the fastest point from the 5 s before the trigger.
                if (delta <= windowLength) {
                    if (gpsPoint.rawSpeed > maxSpeed) {
                        preIPGps = gpsPoint;
                        maxSpeed = gpsPoint.rawSpeed;
                    }
                }
            }

            if (preIPGps == null || preIPGps.rawSpeed < 0) {
                // Falls back to a point from the last 10 s when no usable speed was found.
                preIPGps = gps;
            }

            // Voting starts only when the pre-impact speed is at least getMaxPreSpeedMps.
            if (preIPGps != null && !(preIPGps.rawSpeed < settings.getMaxPreSpeedMps())) {
                nextState = new VotingState(getDetectionContext(), settings, impactEventTime,
                        preIPGps);
            }
        }

        return nextState;
    }
}
