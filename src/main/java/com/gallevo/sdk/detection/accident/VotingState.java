package com.gallevo.sdk.detection.accident;

import com.gallevo.sdk.accident.AccidentDetector;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.detection.stats.MedianFilter;
import com.gallevo.sdk.detection.stats.MovingAverage;
import com.gallevo.sdk.utilities.TimeWindowBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements post-IMPACT behavior.
 * - Monitors for time static and accelerometer and votes whether a trip is an accident.
 */
public final class VotingState extends DetectorState {
    private long staticStart;   // timestamp at which the vehicle became static, 0 while moving
    private long eventTime;
    private GPS eventGps;

    public VotingState(AccidentDetector detectionContext,
                       AccidentSettings settings,
                       long eventTime,
                       GPS eventGps) {
        super(detectionContext, settings);
        this.eventTime = eventTime;
        this.eventGps = eventGps;
    }

    @Override
    public DetectorState onAccelerometer(RawAccelerometer accel) {
        // Accelerometer samples carry no vote here. They only end the state once the settle window
        // has passed with no stop begun.
        return !isWithinSettleWindow(accel.timestamp) ? new WaitingState(getDetectionContext(),
                settings)
                : this;
    }

    @Override
    public DetectorState onGpsPoint(GPS gps) {
        DetectorState nextState = this;
        if (!isWithinSettleWindow(gps.timestamp)) {
            // No stop observed within the observation window after the event, assume this isn't an accident
            nextState = new WaitingState(getDetectionContext(), settings);
        } else if (gps.rawSpeed > 2.0) {
            // Any speed above 2.0 m/s cancels a pending stop, so the 60 s static span must start
            // over. This also makes the settle window depend on time since impact again.
            staticStart = 0;
        } else {
            if (staticStart <= 0) {
                // Just became static
                staticStart = gps.timestamp;
            } else {
                // Static already
                if (gps.timestamp - staticStart >= 60 * 1000) {
                    // Static for accident window length, vote if accident
                    GPS lastLocation = stationaryLocation(staticStart,
                            gps.timestamp,
                            getDetectionContext().getGpsHistory());
                    voteAndReport(lastLocation);
                    // Votes at most once per impact, because this state is replaced right after
                    // voting.
                    nextState = new WaitingState(getDetectionContext(), settings);
                }
            }
        }
        return nextState;
    }

    @Override
    public DetectorState onTimeTick(long currentTimestamp) {
        // A stop longer than 10 s also meets the 10 s minimum that stationaryLocation needs to
        // return a location. A shorter or missing stop gives only a near accident.
        if (staticStart > 0 && currentTimestamp - staticStart > 10 * 1000) {
            GPS staticGps = stationaryLocation(staticStart,
                    currentTimestamp,
                    getDetectionContext().getGpsHistory());
            voteAndReport(staticGps);
        } else {
            // Not static long enough to vote, report a near accident.
            GPS preIPEvent = findGpsWithin(eventTime - 10 * 1000, eventTime);
            // This near-accident record carries no votes, no confidence and no static location.
            reportNearAccident(AccidentDetector.createAccidentRecord(null,
                    AccidentDetector.buildAccidentInfo(
                            eventTime,
                            preIPEvent,
                            null,
                            getDetectionContext().tripStartTimestamp,
                            SdkPreferences.getInstance(getDetectionContext().getContext())), null,
                    eventGps.rawSpeed, null, "Trip ended before isUserStatic could be determined"));
        }
        // Every time tick leaves this state, whatever was reported.
        return new WaitingState(getDetectionContext(), settings);
    }

    private boolean isWithinSettleWindow(long timestamp) {
        // True for the first 60 s after the impact, and after that for as long as the vehicle
        // stays static. This lets a stop begun inside the window still reach the 60 s vote.
        return timestamp - eventTime < 60 * 1000 || staticStart > 0;
    }

    /**
     * Process votes to judge whether there was an accident detected
     *
     * @param staticLocation the median stationary location after the collision, may be null
     */
    private void voteAndReport(GPS staticLocation) {
        TimeWindowBuffer<GPS> gpsHistory = getDetectionContext().getGpsHistory();
        TimeWindowBuffer<RawAccelerometer> accelerometerHistory =
                getDetectionContext().getAccelHistory();

        // Accident coming to stop vote
        final double gcel = speedAnalysisScore(eventTime, eventGps.rawSpeed, gpsHistory);
        // Free fall vote
        final double ff = freefallScore(accelerometerHistory, eventTime);
        // Maximum impact vote
        final double m = maximumImpactScore(accelerometerHistory, eventTime);
        // Stop distance vote
        final double sd = staticLocation != null
                ? stopDistanceScore(staticLocation, gpsHistory, eventTime) : 0;
        // Fused vote
        final double t = ff * (gcel + m);

        String message = String.format("Voting");
        // The reported location is a GPS point from the 10 s before the impact, not where the
        // vehicle stopped.
        GPS vehicleStopLocation = findGpsWithin(eventTime - 10 * 1000, eventTime);

        Map<String, Double> votes = new HashMap<>();
        // Only the reported values are rounded to two decimals, e.g. 0.4567 becomes 0.46. The
        // decision below uses the raw scores.
        votes.put("GCel", Math.round(gcel * 100.0) / 100.0);
        votes.put("MI", Math.round(m * 100.0) / 100.0);
        votes.put("SD", Math.round(sd * 100.0) / 100.0);
        votes.put("FF", Math.round(ff * 100.0) / 100.0);
        votes.put("T", Math.round(t * 100.0) / 100.0);

        SdkPreferences sdkPreferences = SdkPreferences.getInstance(getDetectionContext()
                .getContext());

        // With each score at most 1, t is at most 2. So t > 1.3 needs ff above 0.65 and gcel + m
        // above 1.3.
        if (sd > 0.1 && t > 1.3) {
            // Confidence is HIGH only when the maximum impact score exceeds 0.75.
            GallevoAccidentConfidence confidence = m > 0.75 ? GallevoAccidentConfidence.HIGH :
                    GallevoAccidentConfidence.LOW;
            reportAccident(AccidentDetector.createAccidentRecord(null,
                    AccidentDetector.buildAccidentInfo(eventTime, vehicleStopLocation, confidence,
                            getDetectionContext().tripStartTimestamp,
                            sdkPreferences), votes, eventGps.rawSpeed, staticLocation,
                    message));
        } else {
            reportNearAccident(AccidentDetector.createAccidentRecord(null,
                    AccidentDetector.buildAccidentInfo(eventTime, vehicleStopLocation, null,
                            getDetectionContext().tripStartTimestamp,
                            sdkPreferences), votes, eventGps.rawSpeed, staticLocation,
                    message));
        }
    }

    /**
     * Scores the sharpest deceleration around the event against the speed before the event.
     *
     * @param eventTime  time of the impact
     * @param eventSpeed speed before the impact in meters/sec
     * @param gpsHistory history from which the points around the event are taken
     * @return a value from 0 to 1 where 1 is most likely an accident
     */
    private static double speedAnalysisScore(long eventTime, double eventSpeed,
                                             TimeWindowBuffer<GPS> gpsHistory) {
        // Window runs from 10 s before to 8 s after the impact.
        List<GPS> points = gpsHistory.getPointsBetween(eventTime - 10 * 1000, eventTime + 8 * 1000,
                false, false);
        // Fewer than three points give no vote.
        if (points.size() < 3) {
            return 0;
        }
        List<Double> speeds = speedsSmoothed(points);
        double lowestDerivative = 0;
        if (speeds != null && speeds.size() > 0) {
            List<Double> derivatives = speedDerivatives(speeds, points);
            if (derivatives.size() > 0) {
                // The first derivative is always 0, so the minimum is never positive and its
                // magnitude is the sharpest deceleration in m/s².
                lowestDerivative = Collections.min(derivatives);
            }
        }
        double deceleration = Math.abs(lowestDerivative);
        // Example at 20 m/s: upper = 7 - d and lower = 5.5 - d. A deceleration of 7 or more scores
        // 1, one below 5.5 scores 0, and 6.25 scores 0.75 / 1.5 = 0.5.
        double upperMargin = 5.0 + 0.1 * eventSpeed - deceleration;
        double lowerMargin = 2.3 + eventSpeed * 0.16 - deceleration;
        if (0 > upperMargin) {
            return 1;
        } else if (0 < lowerMargin) {
            return 0;
        }
        return -lowerMargin / (upperMargin - lowerMargin);
    }

    /**
     * Detects low acceleration magnitudes just before the impact as an indicator of an accident
     *
     * @param accelerometerHistory the accelerometer values to analyze
     * @param eventTime time of the impact
     * @return a value from 0 to 1 where 1 is most likely an accident
     */
    private static double freefallScore(TimeWindowBuffer<RawAccelerometer> accelerometerHistory,
                                        long eventTime) {
        List<RawAccelerometer> points = accelerometerHistory.getPointsBetween(eventTime - 500,
                eventTime);
        List<Double> magnitudes = magnitudesInG(points);
        // The window is a fifth of the sample count, e.g. 50 samples give a width of 10.
        int windowSize = magnitudes.size() / 5;
        List<Double> smoothed = new MedianFilter(windowSize).smooth(magnitudes);
        Double lowestMedian = 0.0;
        Double lowestWindowValue = 0.0;
        if (!smoothed.isEmpty()) {
            lowestMedian = Collections.min(smoothed);
            lowestWindowValue = smoothed.isEmpty() ? 0.0 : Double.MAX_VALUE;
            // Only indices whose half window fits inside the samples are visited. For each
            // occurrence of the smoothed minimum, the mean of the raw magnitudes around it is
            // taken.
            for (int i = windowSize / 2; i < smoothed.size() - windowSize / 2; i++) {
                if (smoothed.get(i).doubleValue() == lowestMedian.doubleValue()) {
                    Double windowValue = MovingAverage.mean(magnitudes.subList(i - windowSize / 2,
                            windowSize / 2 + i));
                    lowestWindowValue = windowValue != null
                            ? Math.min(lowestWindowValue.doubleValue(), windowValue.doubleValue()) : 0.0;
                }
            }
        }
        // A logistic curve keeps the result between 0 and 1. When the filter returns nothing, both
        // inputs stay 0 and the score is 1 / (e^4.9451 + 1), about 0.007.
        return 1.0 / (Math.exp(-(lowestWindowValue * 8.528 + lowestMedian * 9.931 - 4.9451)) + 1.0);
    }

    /**
     * Detects abnormal impact amount as an indicator of an accident
     *
     * @param accelerometerHistory the acceleromete values to analyze
     * @param eventTime time of the impact
     * @return a value from 0 to 1 where 1 is most likely an accident
     */
    private static double maximumImpactScore(final TimeWindowBuffer<RawAccelerometer>
                                                     accelerometerHistory, long eventTime) {
        // Four windows after impact: 0–50, 50–200, 300–500 and 500–1000 ms. The 200–300 ms span is
        // not used.
        List<RawAccelerometer> sub10 = accelerometerHistory.getPointsBetween(eventTime, eventTime +
                50);
        List<RawAccelerometer> sub50 = accelerometerHistory.getPointsBetween(eventTime + 50, eventTime +
                200);
        List<RawAccelerometer> sub100 = accelerometerHistory.getPointsBetween(eventTime + 300,
                eventTime + 500);
        List<RawAccelerometer> sub200 = accelerometerHistory.getPointsBetween(eventTime + 500,
                eventTime + 1000);

        Double sub10median = MedianFilter.median(magnitudesInG(sub10));
        Double sub50median = MedianFilter.median(magnitudesInG(sub50));
        Double sub100median = MedianFilter.median(magnitudesInG(sub100));
        int cnt = 0;
        for (double mag : magnitudesInG(sub200)) {
            cnt = mag > 2 ? ++cnt : cnt;
        }
        double sub200fractionAboveTwoG = sub200.size() != 0 ? cnt / (double) sub200.size() : 0;
        // A window with no samples counts as 0 g.
        sub10median = sub10median != null ? sub10median : 0;
        sub50median = sub50median != null ? sub50median : 0;
        sub100median = sub100median != null ? sub100median : 0;

        // With all inputs 0 the score is 1 / (1 + e^11.5551), close to 0. Samples all above 2 g in
        // the last window alone add 22.25 to x.
        double x = -11.5551 + 2.4878*sub10median + 1.9187*sub50median + 2.2262*sub100median +
                22.2523*sub200fractionAboveTwoG;
        return 1.0 / (1.0 + Math.exp(-x));
    }

    /**
     * @param accelerationData accelerometer samples
     * @return Values in G
     */
    private static List<Double> magnitudesInG(List<RawAccelerometer> accelerationData) {
        List<Double> processed = new ArrayList<>();
        for (RawAccelerometer a : accelerationData) {
            // Dividing by 9.81 m/s² makes 1.0 equal one g.
            processed.add(a.accelerationXYZMagnitude() / 9.81);
        }
        return processed;
    }

    private static List<Double> speedDerivatives(List<Double> speeds, List<GPS> gpsPoints) {
        List<Double> derivatives = new ArrayList<>();
        if (speeds != null && speeds.size() > 0) {
            // The leading 0 keeps derivatives index-aligned with speeds and GPS points, so both
            // lists must have the same length and order.
            derivatives.add(0.0);
            for (int i = 1; i < speeds.size(); i++) {
                double timePrev = gpsPoints.get(i - 1).timestamp / 1000.0;
                double time = gpsPoints.get(i).timestamp / 1000.0;
                // Two points with equal timestamps give dt 0 and an infinite or NaN derivative.
                double dt = time - timePrev;
                derivatives.add((speeds.get(i) - speeds.get(i - 1)) / dt);
            }
        }
        return derivatives;
    }

    /**
     * Detects a long stop distance as an indicator of an accident.
     * @param staticLocation the stationary location after the collision
     * @param gpsHistory history from which we find previous points before the collision
     * @param eventTime time of the impact
     * @return a value from 0 to 1 where 1 is most likely an accident
     */
    private static double stopDistanceScore(GPS staticLocation, TimeWindowBuffer<GPS> gpsHistory, long eventTime) {
        // Window runs from 10 s before to 5 s after the impact.
        List<GPS> matchedGpsPoints = gpsHistory.getPointsBetween(eventTime - 10 * 1000,
                eventTime + 5 * 1000);
        if (matchedGpsPoints.size() < Math.min(3, 3)) {
            return 0;
        }

        final List<Double> speeds = speedsSmoothed(matchedGpsPoints); // ms

        // First find stop location
        List<Double> derivatives = speedDerivatives(speeds, matchedGpsPoints);
        // The event time is the lowest derivative, so try to find a stop soon after this point.

        // Start at the event time, find the last true stop point as part of this lowest derivative
        // (to factor out noise in derivatives)
        double lowestDerivative = Double.MAX_VALUE;
        int lowestIndex = 0;
        for (int i = 0; i < derivatives.size(); i++) {
            // Using <= keeps the latest index among equal minima.
            if (derivatives.get(i) <= lowestDerivative) {
                lowestDerivative = derivatives.get(i);
                lowestIndex = i;  // most recent point with lowest derivative
            }
        }
        // Look for a flat start point before the steep stop
        List<Double> smoothedDerivatives = new MovingAverage().smooth(derivatives);
        int vehicleStopIndex = -1;
        // Walks back from the steepest point while the smoothed derivative stays at or below -0.5
        // m/s². The index ends at the earliest point of that braking run.
        for (int i = lowestIndex; i >= 0; i--) {
            if (smoothedDerivatives.get(i) > -0.5) {
                break;
            }
            vehicleStopIndex = i;
        }
        if (vehicleStopIndex == -1) {
            // Couldn't find the vehicle stop position
            return 0;
        }

        double stopDistance = staticLocation.distanceFrom(matchedGpsPoints.get(vehicleStopIndex));
        double speed = speeds.get(vehicleStopIndex);
        // Example at 20 m/s: lower = 23.5 m and higher is about 94.96 m. A distance of 59.2 m
        // gives a ratio of about 0.5 and a score of 0.25.
        double lowerTrailingDist = speed <= 16 ? 10 : -39.5 + 3.15*speed;
        double higherLeadingDist = speed <= 10 ? 16 : -62.7 + 7.883*speed;

        double votingRatio = (stopDistance - lowerTrailingDist) / (higherLeadingDist - lowerTrailingDist);
        if (stopDistance >= higherLeadingDist) {
            votingRatio = 1;
        } else if (stopDistance <= lowerTrailingDist) {
            votingRatio = 0;
        }

        // Stopping within the lower distance scores 1, and stopping beyond the higher one scores
        // 0.
        return Math.pow(1 - votingRatio, 2);
    }

    private static List<Double> speedsSmoothed(List<GPS> points) {
        ArrayList<Double> speeds = new ArrayList<>();
        for (GPS p : points) {
            speeds.add(p.rawSpeed); // in meters/sec
        }
        // A width-3 median removes single-point speed spikes.
        return new MedianFilter(3).smooth(speeds);
    }

    private static GPS stationaryLocation(long startTimestamp, long endTimestamp, TimeWindowBuffer<GPS> gpsHistory) {
        GPS staticLocation = null;
        // Spans under 10 s give null, which voteAndReport scores as SD 0.
        if (endTimestamp - startTimestamp >= 10 * 1000) {
            // Average the first 10 seconds of the static period, then add later points close to it
            List<GPS> foundStationaryGps = gpsHistory.getPointsBetween(startTimestamp, startTimestamp +
                    10 * 1000);
            List<GPS> pointsAfter = gpsHistory.getPointsBetween(startTimestamp +
                    10 * 1000, endTimestamp);
            // With no points in the first 10 s the result is null, even when later points exist.
            if (foundStationaryGps.size() != 0) {
                GPS avgStationaryLocation = averageLocation(foundStationaryGps);

                // Compute other means nearby
                double maxDistance = 10;

                for (GPS gps : pointsAfter) {
                    // Later points are kept only within 10 m of the median of the first 10 s.
                    if (gps.distanceFrom(avgStationaryLocation) < maxDistance) {
                        foundStationaryGps.add(gps);
                    }
                }
                staticLocation = averageLocation(foundStationaryGps);
            }
        }

        return staticLocation;
    }

    /**
     * Compute the average location from a list of GPS points
     * @param gpsPoints points to average
     * @return median latitude and longitude
     */
    private static GPS averageLocation(List<GPS> gpsPoints) {
        List<Double> latitudes = new ArrayList<>();
        List<Double> longitudes = new ArrayList<>();
        for (GPS gps : gpsPoints) {
            latitudes.add(gps.latitude);
            longitudes.add(gps.longitude);
        }

        // Each coordinate is a separate median, so latitude and longitude may come from different
        // points.
        GPS avgGps = new GPS();
        avgGps.latitude = MedianFilter.median(latitudes);
        avgGps.longitude = MedianFilter.median(longitudes);
        return avgGps;
    }
}
