/*
 * Detects phone use during a trip from gyroscope and orientation data, then confirms it against
 * GPS speed at the end. onMotion turns gyroscope readings into rolling standard deviations and
 * feeds their means to a WindowTracker. Whenever the tracker's current window starts at or after
 * the last recorded one, it is stored as a segment with rotation statistics from the orientation
 * samples gathered since. stopDetection adds the final window and checks that segments cover a
 * small enough share of the drive. It then tests each segment's roll/pitch rate range, rotation
 * statistics and gyroscope spread, splits passing windows into moving stretches using stored GPS,
 * and persists one PhoneUse event per stretch.
 */
package com.gallevo.sdk.accident;

import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.detection.stats.MovingAverage;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.BoundedQueue;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PhoneUseDetector extends EventDetectorBase {
    /**
     * Sample count for each raw gyroscope window and the minimum item count stdDev accepts.
     */
    private int shortWindowSize;
    /**
     * Number of standard deviations averaged before a sample reaches the tracker.
     */
    private int longWindowSize;
    /**
     * Raw per-axis gyroscope readings; the three queues each receive one value per accepted motion
     * sample, so their sizes move together.
     */
    private BoundedQueue<Double> gyroXWindow;
    private BoundedQueue<Double> gyroYWindow;
    private BoundedQueue<Double> gyroZWindow;
    /**
     * Tracks recent standard deviations over the last shortWindowSize measurements.
     */
    private BoundedQueue<Double> gyroXStdDevs;
    private BoundedQueue<Double> gyroYStdDevs;
    private BoundedQueue<Double> gyroZStdDevs;
    /**
     * Receives a (timestamp, mean X, mean Y, mean Z) sample once all windows are full; its current
     * window is checked for a new segment after each add.
     */
    private WindowTracker tracker;
    /**
     * Segments in recording order; isNewSegment only appends a window starting at or after the
     * previous segment's end, so they do not overlap.
     */
    private List<PhoneUseSegment> segments;
    private List<DriveWindow> phoneUseEvents;  // more than one activity segments in drive due to location constraints

    // Upper bound on the share of the drive covered by segments, per 10-minute bucket of drive duration.
    private static double[] timeDecayThresholds = new double[]{
        .5459491, .4730827, .4169170, .3807970, .3584156, .3030378, .2804689,
        .2878930, .2811310, .2714341, .2558540, .2269352, .2171674, .2248798,
        .2038208, .2255760, .2220471
    };

    /**
     * Pairs a tracker window with rotation statistics fixed when the window was recorded, because
     * the samples behind them are cleared right after.
     */
    private final class PhoneUseSegment {
        DriveWindow window;
        SegmentStats stats;
    }

    /**
     * meanAngle is the average relative rotation angle in radians, meanJitter the average absolute
     * axis similarity of adjacent rotations, meanDelta the average absolute similarity between
     * successive rotations above 10 degrees.
     */
    private final class SegmentStats {
        double meanAngle;
        double meanJitter;
        double meanDelta;
    }

    /**
     * Orientation samples gathered since the last segment; emptied on each new segment and at
     * stop, and read only by buildSegmentStats.
     */
    private List<OrientationSample> samples = null;

    private final class OrientationSample {
        // Device orientation quaternion taken from the motion sample.
        Quaternion rotation;
        long timestamp;
    }

    /**
     * Takes the trip start first, a different parameter order from the other detectors'
     * constructors.
     */
    public PhoneUseDetector(long tripStartTimestamp, DataPointDatabase db, LocalBroadcastManager broadcastManager) {
        super(db, broadcastManager, tripStartTimestamp);
        SdkLogger.debug("Starting phoneuse detector");
        shortWindowSize = 5;
        longWindowSize = 10;
        gyroXWindow = new BoundedQueue<>(shortWindowSize, Double.class);
        gyroYWindow = new BoundedQueue<>(shortWindowSize, Double.class);
        gyroZWindow = new BoundedQueue<>(shortWindowSize, Double.class);
        gyroXStdDevs = new BoundedQueue<>(longWindowSize, Double.class);
        gyroYStdDevs = new BoundedQueue<>(longWindowSize, Double.class);
        gyroZStdDevs = new BoundedQueue<>(longWindowSize, Double.class);
        tracker = new WindowTracker();
        segments = new ArrayList<>();
        phoneUseEvents = new ArrayList<>();
        samples = new ArrayList<>();
    }

    @Override
    public final synchronized void onMotion(Motion data) {
        // Null samples and samples whose roll, pitch and yaw are all exactly zero are skipped.
        if (data == null || (0.0 == data.roll && 0.0 == data.pitch && 0.0 == data.yaw)) {
            return;
        }
        gyroXWindow.add(data.gyroscopeX);
        gyroYWindow.add(data.gyroscopeY);
        gyroZWindow.add(data.gyroscopeZ);
        // Only the X queue is checked because all three axes receive values together.
        if (gyroXWindow.getItems().size() >= shortWindowSize) {
            double xStdDev = stdDev(gyroXWindow.getItems());
            double yStdDev = stdDev(gyroYWindow.getItems());
            double zStdDev = stdDev(gyroZWindow.getItems());
            gyroXStdDevs.add(xStdDev);
            gyroYStdDevs.add(yStdDev);
            gyroZStdDevs.add(zStdDev);
            // On a fresh detector the 5th accepted sample yields the first standard deviation and
            // the 14th yields the tenth, so the tracker first sees data on the 14th sample.
            if (gyroXStdDevs.getItems().size() >= longWindowSize) {
                double xMean = MovingAverage.mean(gyroXStdDevs.getItems());
                double yMean = MovingAverage.mean(gyroYStdDevs.getItems());
                double zMean = MovingAverage.mean(gyroZStdDevs.getItems());
                tracker.addSample(data.timestamp, xMean, yMean, zMean);
                // The current window can stay the same across many samples; it becomes a segment
                // only once isNewSegment accepts it.
                DriveWindow tempWindow = tracker.getCurrentWindow();
                Quaternion orientationQuat =
                    new Quaternion(data.quaternionW, data.quaternionX, data.quaternionY, data.quaternionZ);
                OrientationSample currentSample = new OrientationSample();
                currentSample.rotation = orientationQuat;
                currentSample.timestamp = data.timestamp;
                // Stats must be built before samples is cleared, because buildSegmentStats reads
                // the samples gathered up to this point.
                if (isNewSegment(tempWindow)) {
                    PhoneUseSegment segment = new PhoneUseSegment();
                    segment.window = tempWindow;
                    segment.stats = buildSegmentStats(tempWindow);
                    segments.add(segment);
                    // After clearing, the current sample is kept only if the strong-rotation
                    // condition below holds again.
                    samples.clear();
                }
                // Collecting starts on strong rotation on all axes and continues until the next segment.
                if ((!samples.isEmpty() || (xMean > .2 && yMean > .2 && zMean > .2))
                        && currentSample.rotation.isNonZero()) {
                    samples.add(currentSample);
                }
            }
        }
    }

    /**
     * Walks every run of three consecutive samples lying fully inside the window, taking the
     * rotation from the first to the second and from the second to the third. With fewer than
     * three samples the loop does not run and all three means are 0.
     */
    private SegmentStats buildSegmentStats(DriveWindow window) {
        // Build differences between pair-wise quaternions to estimate relative rotation.
        // Note that "xyz" is "vector part" of Quaternion.
        double angleSum = 0;
        double deltaSum = 0;
        double similaritySum = 0;
        int angleCount = 0;
        int deltaCount = 0;
        // Holds the last rotation above 10 degrees; small rotations and triples outside the window
        // leave it unchanged, so each large rotation is compared with the previous large one even
        // across gaps.
        double[] previousValue = null;
        for (int i = 0; i < samples.size() - 2; i++) {
            OrientationSample quat1 = samples.get(i);
            OrientationSample quat2 = samples.get(i + 1);
            OrientationSample quat3 = samples.get(i + 2);
            double[] current;
            if (quat1.timestamp >= window.startTime && quat1.timestamp <= window.endTime
                && quat2.timestamp >= window.startTime && quat2.timestamp <= window.endTime
                && quat3.timestamp >= window.startTime && quat3.timestamp <= window.endTime) {
                current = relativeRotation(quat1.rotation, quat2.rotation);
                double[] next = relativeRotation(quat2.rotation, quat3.rotation);
                // angle [0 .. 2pi]
                angleCount++;
                angleSum += current[0];
                // Jitter uses the similarity of each pair of adjacent rotations regardless of
                // their size.
                similaritySum += Math.abs(angularSimilarity(current, next));
                // Angle > 0.175 corresponds to 10 degree.
                if (current[0] > 0.175) {
                    // Calculate angular similarity between current and previous relative rotations.
                    // Rotations of at most 10 degree are ignored.
                    if (previousValue != null) {
                        deltaSum += Math.abs(angularSimilarity(previousValue, current));
                    }
                    // The count includes the first large rotation, which has no predecessor; for
                    // example, three large rotations whose two comparisons give 1 and 1 yield
                    // meanDelta 2 / 3.
                    deltaCount++;
                } else {
                    current = previousValue;
                }
            } else {
                current = previousValue;
            }
            previousValue = current;
        }
        // A count of zero gives 0 instead of dividing by zero.
        double meanAngle = angleCount == 0? 0.0 : angleSum / angleCount;
        double meanSimilarity = angleCount == 0? 0.0 : similaritySum / angleCount;
        double meanDelta = deltaCount == 0? 0.0 : deltaSum / deltaCount;
        SegmentStats segmentStats = new SegmentStats();
        segmentStats.meanAngle = meanAngle;
        segmentStats.meanJitter = meanSimilarity;
        segmentStats.meanDelta = meanDelta;
        return segmentStats;
    }

    /**
     * Inputs are {angle, axisX, axisY, axisZ} from relativeRotation; for unit-length axes the dot
     * product is the cosine between them, and a non-positive angle on either side yields 0.
     */
    private static double angularSimilarity(double[] p, double[] n) {
        // Similarity of two axis-angle rotations is the dot product of their axes.
        if (p[0] > 0.0 && n[0] > 0.0) {
            return p[1] * n[1] + p[2] * n[2] + p[3] * n[3];
        }
        return 0.0;
    }

    /**
     * diff = target times inverse(base) is the rotation carrying base to target. Its w is
     * cos(angle / 2), so angle = 2 acos(w), in [0, 2pi], and the vector part divided by sin(angle
     * / 2) is the axis. Example: an identity base and a target with w = cos(0.1) give angle 0.2
     * radians.
     */
    private static double[] relativeRotation(Quaternion base, Quaternion target) {
        // Relative rotation is computed between base and target rotation and returned as angle and axis.
        Quaternion diff = Quaternion.multiply(target, base.inverse());
        double angle = Math.acos(diff.getW()) * 2;
        double sin = Math.sin(angle / 2);
        double xxx = diff.getX() / sin;
        double yyy = diff.getY() / sin;
        double zzz = diff.getZ() / sin;
        return new double[] {angle, xxx, yyy, zzz};
    }

    /**
     * Sample standard deviation with an n - 1 divisor, computed from one pass of sums; null or
     * fewer than shortWindowSize items gives -1. Example: 1, 2, 3, 4, 5 give sum 15 and sum of
     * squares 55, so (55 - 225 / 5) / 4 = 2.5 and the root is about 1.58.
     */
    private double stdDev(LinkedList<Double> items) {
        double stdDev;
        if (items == null || items.size() < shortWindowSize) {
            stdDev = -1.0;
        } else {
            double sumSq = 0;
            double sum = 0;
            for (int i = 0; i < items.size(); i++) {
                sumSq = sumSq + items.get(i) * items.get(i);
                sum = sum + items.get(i);
            }
            int n = items.size();
            stdDev = Math.sqrt((sumSq - sum * sum / n) / (n - 1));
        }
        return stdDev;
    }

    /**
     * Accepts a non-null window whose end is not before its start and which begins no earlier than
     * the last recorded segment's end; with no segments any such window qualifies.
     */
    private boolean isNewSegment(DriveWindow tempWindow) {
        boolean isNewSegment = false;
        if (tempWindow != null && tempWindow.endTime >= tempWindow.startTime) {
            isNewSegment = segments.isEmpty() || segments.get(segments.size() - 1).window.endTime <= tempWindow.startTime;
        }
        return isNewSegment;
    }

    /**
     * GPS is not used live; splitPhoneUseSegments reads stored points from the database at stop
     * time.
     */
    @Override
    public final void onGps(GPS data) {
    }

    // Segments qualify only if they cover less than a drive-duration dependent share of the drive.
    private boolean isEventEligible(long currentTimestamp) {
        if (segments == null || segments.isEmpty()) {
            return false;
        }
        double segmentDuration = 0.0;
        for (PhoneUseSegment segment : segments) {
            // Windows do not overlap, so summing end minus start counts no time twice.
            segmentDuration = segment.window.endTime - segment.window.startTime + segmentDuration;
        }
        long driveDuration = currentTimestamp - tripStartTimestamp;
        // Ten-minute buckets index timeDecayThresholds, and drives of 170 minutes or more use
        // 0.2067597. Example: a 25-minute drive is 1,500,000 ms, bucket 2, threshold 0.4169170, so
        // 5 minutes of segments (share 0.2) is eligible.
        int bucket = (int) Math.floor(driveDuration / 600000.0);
        return segmentDuration / driveDuration < (bucket < 17 ? timeDecayThresholds[bucket] : 0.2067597);
    }

    @Override
    public final void stopDetection(long currentTimestamp) {
        tracker.reset();
        // The window read right after reset is offered as a final segment under the same rule as
        // in onMotion.
        DriveWindow tempWindow = tracker.getCurrentWindow();
        if (isNewSegment(tempWindow)) {
            PhoneUseSegment segment = new PhoneUseSegment();
            segment.window = tempWindow;
            segment.stats = buildSegmentStats(tempWindow);
            segments.add(segment);
        }
        // Cleared only after the final stats have been built from it.
        samples.clear();
        if (segments != null && !segments.isEmpty()) {
            int LENGTH_WINDOW = 10; // orientation samples
            // If the segments together cover too much of the drive, no PhoneUse events are
            // produced at all.
            if (isEventEligible(currentTimestamp)) {
                List<Double> rolls = new ArrayList<>();
                List<Double> pitches = new ArrayList<>();
                for (int i = 0; i < segments.size(); i++) {

                    // Track the range of windowed roll and pitch rates in degrees.
                    PhoneUseSegment segment = segments.get(i);
                    DriveWindow window = segment.window;
                    // Rows start 2000 ms before the window so 10-sample rate spans near its start
                    // have earlier readings; isErraticMotion later keeps only rows inside the
                    // window.
                    List<Motion> orientations = database.getMotions(window.startTime - 2000L, window.endTime);
                    rolls.clear();
                    pitches.clear();
                    double rollMin = Double.POSITIVE_INFINITY;
                    double rollMax = Double.NEGATIVE_INFINITY;
                    double pitchTotal = 0.0;
                    double rollTotal = 0.0;
                    // Both start at 0, so the first delta is the first sample's absolute angle;
                    // for j = 9 the baseline is also still 0, so that first rate includes it.
                    double prevPitch = 0.0;
                    double prevRoll = 0.0;
                    double pitchMin = Double.POSITIVE_INFINITY;
                    double pitchMax = Double.NEGATIVE_INFINITY;
                    double pitchVolley = 0.0;
                    double rollVolley = 0.0;
                    for (int j = 0; j < orientations.size(); j++) {
                        Motion orientation = orientations.get(j);
                        double roll = orientation.roll * 180.0 / Math.PI;
                        double pitch = orientation.pitch * 180.0 / Math.PI;
                        // Totals accumulate wrapped deltas in degrees, so a jump from 179 to -179
                        // adds 2 rather than -358.
                        rollTotal = addWrappedDelta(roll - prevRoll, rollTotal);
                        pitchTotal = addWrappedDelta(pitch - prevPitch, pitchTotal);
                        rolls.add(rollTotal);
                        pitches.add(pitchTotal);
                        if (j >= LENGTH_WINDOW) {
                            rollVolley = rolls.get(j - LENGTH_WINDOW);
                            pitchVolley = pitches.get(j - LENGTH_WINDOW);
                        }
                        // From the tenth sample on, rate = (total now - total ten samples back) /
                        // 10 in degrees per sample; a roll rising 3 degrees per sample gives rate
                        // 3.
                        if ((j + 1) >= LENGTH_WINDOW) {
                            double rollRate = (rollTotal - rollVolley) / LENGTH_WINDOW;
                            double pitchRate = (pitchTotal - pitchVolley) / LENGTH_WINDOW;
                            rollMax = Math.max(rollMax, rollRate);
                            rollMin = Math.min(rollMin, rollRate);
                            pitchMax = Math.max(pitchMax, pitchRate);
                            pitchMin = Math.min(pitchMin, pitchRate);
                        }
                        prevPitch = pitch;
                        prevRoll = roll;
                    }
                    // With fewer than 10 motions no rate is recorded, so max stays -infinity and
                    // min +infinity, range becomes -infinity, and the segment fails the 28.5 test.
                    double rollRange = (rollMax - rollMin);
                    double pitchRange = (pitchMax - pitchMin);
                    double range = Math.max(rollRange, pitchRange);
                    SegmentStats stats = segment.stats;
                    // avgdelta is true when meanDelta is below 0.94, unless jitter is at least
                    // 0.69 while meanAngle is under 0.1. Example: meanDelta 0.5, meanJitter 0.8,
                    // meanAngle 0.05 gives false; the same with meanAngle 0.2 gives true.
                    boolean avgdelta = false;
                    if (!(stats.meanDelta >= 0.94)) {
                        avgdelta = true;
                        if (!(stats.meanJitter < 0.69) && stats.meanAngle < 0.1) {
                            avgdelta = false;
                        }
                    }
                    // driving motion which is expected to be too jittery for phone use.
                    boolean isErratic = isErraticMotion(orientations, window);
                    // Phone use needs the larger roll or pitch rate range to reach 28.5, the
                    // rotation statistics to pass, and gyroscope data that is not erratic.
                    boolean isActivity = (range >= 28.5) && avgdelta && !isErratic;
                    if (isActivity) {
                        splitPhoneUseSegments(window);
                    }
                }
                // Holds the moving stretches found across all passing segments; each becomes one
                // event spanning its start and end times and GPS fixes.
                for (DriveWindow window : phoneUseEvents) {
                    Event event = new Event();
                    event.eventType = ZDREventType.PhoneUse;
                    event.timestamp = window.startTime;
                    event.timestampEnd = window.endTime;
                    event.eventDetectorId = "sdk_phoneuse_v1";
                    event.latitudeStart = window.startGps.latitude;
                    event.longitudeStart = window.startGps.longitude;
                    event.latitudeEnd = window.endGps.latitude;
                    event.longitudeEnd = window.endGps.longitude;
                    persistEvent(event);
                }
            }
        }
    }

    /**
     * Runs a two-slot state machine over the window's GPS points: current is the open moving
     * stretch, previous a stretch that has ended and waits to see whether the following stop lasts
     * over 15 s. A shorter stop resumes previous, merging it with the next moving stretch; a
     * longer one records previous through recordIfLongEnough.
     */
    private void splitPhoneUseSegments(DriveWindow window) {
        // Split the window into stretches where GPS speed shows the vehicle moving.
        List<GPS> locations = database.getGpsPoints(window.startTime, window.endTime);
        DriveWindow current = null;
        DriveWindow previous = null;
        double min_activity_speed = 5.0; // meters / second
        double min_stop_duration = 15.0; // seconds
        boolean firstLocation = true; // the first moving stretch starts at the window start
        for (GPS location : locations) {
            if (location.rawSpeed > min_activity_speed) {
                // Only when the very first point in the list is moving does the stretch start at
                // the window start instead of at the fix.
                if (current == null && previous == null) {
                    current = new DriveWindow();
                    current.addGps(location);
                    current.startTime = firstLocation ? window.startTime : location.timestamp;
                } else if (current == null && previous != null) {
                    // check if stop-duration has exceeded minimum
                    if ((double) (location.timestamp - previous.endTime) / 1000 > min_stop_duration) {
                        // add previous to events if its duration exceeded minimum
                        recordIfLongEnough(previous);
                        previous = new DriveWindow();
                        previous.addGps(location);
                    }
                    // After a stop of 15 s or less, previous itself resumes, keeping its original
                    // start. Example: moving at 0 s, slow at 5 s, moving at 12 s resumes the
                    // stretch, which then ends at 12 s.
                    current = previous;
                    previous = null;
                }
                current.endTime = location.timestamp;
                current.endGps = location;
            } else if (current == null && previous != null) {
                // While slow, a stop over 15 s closes the pending stretch; shorter stops keep it
                // pending.
                if ((double) (location.timestamp - previous.endTime) / 1000 > min_stop_duration) {
                    recordIfLongEnough(previous);
                    previous = null;
                }
            } else if (current != null) {
                // The first slow fix leaves the open stretch ending at its last moving fix and
                // makes it pending.
                previous = current;
                current = null;
            } else {
                previous = null;
            }
            firstLocation = false;
        }
        if (current != null) {
            // End of location list is inside a moving stretch
            // Use end of window as its end time
            current.endTime = window.endTime;
        } else if (previous != null) {
            // Otherwise the last stretch ends at its last moving fix
            current = previous;
        }
        // Records the final stretch, if any; null is ignored by recordIfLongEnough.
        recordIfLongEnough(current);
    }

    private void recordIfLongEnough(DriveWindow window) {
        // Stretches must last strictly more than 3000 ms; exactly 3 s is dropped.
        if ((window != null) && ((window.endTime - window.startTime) > 3000)) {
            phoneUseEvents.add(window);
        }
    }

    /**
     * Windows over 203000 ms with more than one motion row, and calls with no motion rows, count
     * as erratic outright. Otherwise, using only rows inside the window, a per-axis sample
     * standard deviation above 1.32 (X), 1.75 (Y) or 1.36 (Z), or a 90th percentile above 1.85 on
     * any axis, marks it erratic.
     */
    private static boolean isErraticMotion(List<Motion> motions, DriveWindow window) {
        int LENGTH_THRESHOLD = 3;
        long TEST_THRESHOLD = 203000; // milliseconds
        boolean result;
        // LENGTH_THRESHOLD - 2 is 1, so this branch needs more than one motion row.
        if ((window.endTime - window.startTime) > TEST_THRESHOLD && motions.size() > (LENGTH_THRESHOLD - 2)) {
            // Long windows with motion data are treated as erratic.
            result = true;
        } else if (motions.isEmpty()) {
            result = true;
        } else {
            double gyrosqx, gyrosqy, gyrosqz;
            double gyrox, gyroy, gyroz;
            List<Double> listofgyrox = new ArrayList<>();
            List<Double> listofgyroy = new ArrayList<>();
            List<Double> listofgyroz = new ArrayList<>();
            gyrosqx = gyrosqy = gyrosqz = 0;
            gyrox = gyroy = gyroz = 0;
            for (int i = 0; i < motions.size(); i++) {
                Motion currentMotion = motions.get(i);
                if (currentMotion.timestamp >= window.startTime && currentMotion.timestamp <= window.endTime) {
                    listofgyrox.add(currentMotion.gyroscopeX);
                    listofgyroy.add(currentMotion.gyroscopeY);
                    listofgyroz.add(currentMotion.gyroscopeZ);
                    gyrosqx = gyrosqx + currentMotion.gyroscopeX * currentMotion.gyroscopeX;
                    gyrosqy = gyrosqy + currentMotion.gyroscopeY * currentMotion.gyroscopeY;
                    gyrosqz = gyrosqz + currentMotion.gyroscopeZ * currentMotion.gyroscopeZ;
                    gyrox = gyrox + currentMotion.gyroscopeX;
                    gyroy = gyroy + currentMotion.gyroscopeY;
                    gyroz = gyroz + currentMotion.gyroscopeZ;
                }
            }
            // Same one-pass n - 1 formula as stdDev, over the in-window readings only.
            double devgyrox = Math.sqrt((gyrosqx - gyrox * gyrox / listofgyrox.size()) / (listofgyrox.size() - 1));
            double devgyroy = Math.sqrt((gyrosqy - gyroy * gyroy / listofgyroy.size()) / (listofgyroy.size() - 1));
            double devgyroz = Math.sqrt((gyrosqz - gyroz * gyroz / listofgyroz.size()) / (listofgyroz.size() - 1));
            if ((devgyrox > 1.32) || (devgyroy > 1.75) || (devgyroz > 1.36)) {
                result = true;
            } else {
                double percgyrox = percentile90(listofgyrox);
                double percgyroy = percentile90(listofgyroy);
                double percgyroz = percentile90(listofgyroz);
                result = percgyrox > 1.85 || percgyroy > 1.85 || percgyroz > 1.85;
            }
        }
        return result;
    }

    /**
     * Sorts the caller's list in place and returns the element at floor(size * 0.9): 10 values
     * give index 9, the largest; 20 give index 18.
     */
    private static double percentile90(List<Double> values) {
        Collections.sort(values);
        double percentile = 90;
        long index = (long) Math.floor(values.size() * percentile / 100);
        return values.get((int) index);
    }

    /**
     * Folds a change beyond plus or minus 180 degrees back by one full turn, so -358 becomes 2 and
     * 300 becomes -60, then adds it to the total.
     */
    private static double addWrappedDelta(double change, double runningTotal) {
        final double PI_DEGREES = 180.0;
        if (change < -PI_DEGREES) {
            change += 2 * PI_DEGREES;
        } else if (change > PI_DEGREES) {
            change -= 2 * PI_DEGREES;
        }
        return runningTotal + change;
    }

    public static Boolean isUsable(SensorAvailability availability) {
        // Gyroscope data drives onMotion and GPS drives the stop-time split, so both sensors are
        // required.
        return availability.hasGyroscope() && availability.hasGps();
    }

}
