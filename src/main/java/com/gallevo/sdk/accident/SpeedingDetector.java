package com.gallevo.sdk.accident;

import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.detection.stats.MovingAverage;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.SpeedCalculator;
import com.gallevo.sdk.utilities.SpeedSample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speeding detector finds stretches of a trip driven above a fixed speed.
 */
public final class SpeedingDetector extends EventDetectorBase {
    /**
     * Speed limit in mph reported with speeding events.
     */
    private final static double SPEEDING_THRESHOLD_MPH = 75;
    /** Minimum duration of a speeding segment (in milliseconds). */
    private final static long MINIMUM_SPEEDING_SEGMENT_TIME_MS = 15000;

    /**
     * Times stay -1 until they are set. emitSpeedingEvent drops segments that have a non-positive
     * time, a missing fix, or no speeds.
     */
    private static final class SpeedingSegment {
        public long startTime = -1;
        public long endTime = -1;
        public LinkedList<Double> speeds = new LinkedList<>();
        public GPS startGps;
        public GPS endGps;
    }

    private SpeedingSegment currentSegment;

    public SpeedingDetector(DataPointDatabase db, LocalBroadcastManager broadcastManager, long tripStartTimestamp) {
        super(db, broadcastManager, tripStartTimestamp);
    }

    @Override
    public final void onMotion(Motion data) {
        // Do nothing.
    }

    @Override
    public final void onGps(GPS data) {
    }

    @Override
    public final void stopDetection(long timestamp) {
        // The whole trip is evaluated in one pass at stop.
        ArrayList<GPS> gpsDataList = database.getGpsPoints(tripStartTimestamp, timestamp);
        SpeedCalculator calculator = new SpeedCalculator(gpsDataList);
        List<SpeedSample> speedSamples = calculator.computeSpeeds();
        if (speedSamples.isEmpty()) {
            return;
        }
        for (int i = 1; i < speedSamples.size(); i++) {
            // Sample 0 has no previous point to pair with.
            updateSpeeding(speedSamples.get(i).speed, speedSamples.get(i).gps, speedSamples.get(i - 1).gps);
        }
        // End detection at last point for no dead / double-counted space.
        SpeedSample lastPoint = speedSamples.get(speedSamples.size() - 1);
        // Pairing the last fix with itself gives a zero gap. It either extends the open segment or
        // closes it.
        updateSpeeding(lastPoint.speed, lastPoint.gps, lastPoint.gps);

        if (currentSegment != null) {
            // If a segment is in progress at the end of the trip, add it as a new event.
            currentSegment.endTime  = lastPoint.gps.timestamp;
            currentSegment.endGps = lastPoint.gps;
        }
        emitSpeedingEvent();
    }

    private void updateSpeeding(Double speed, GPS gpsPoint, GPS previousGps) {
        // After a gap over 60 s, the open segment ends at the previous fix. This fix does not
        // start a new segment even if it is fast.
        if (gpsPoint.timestamp - previousGps.timestamp > 60000L) {
            // If time in between points is much greater than expected,
            // then reset current event.
            if (currentSegment != null) {
                currentSegment.endTime = previousGps.timestamp;
                currentSegment.endGps = previousGps;
            }
            emitSpeedingEvent();
        } else if (speed > 33.52083333333333) {
            if (currentSegment == null) {
                // Starting a new speeding segment
                currentSegment = new SpeedingSegment();

                currentSegment.startTime = previousGps.timestamp;
                currentSegment.endTime = -1;
                currentSegment.startGps = previousGps;
            }
            currentSegment.speeds.add(speed);

        } else if (currentSegment != null) {
            // Speeding stopped, so close the segment and emit it.
            currentSegment.endTime = previousGps.timestamp;
            currentSegment.endGps = previousGps;
            emitSpeedingEvent();
        }

    }

    private void emitSpeedingEvent() {
        // Also called when no segment is open, in which case it only leaves currentSegment null.
        if (currentSegment == null || currentSegment.startTime <= 0 || currentSegment.endTime <= 0
                || currentSegment.startGps == null || currentSegment.endGps == null
                || currentSegment.speeds.isEmpty()) {
            return;
        }
        // Current segment should not be null as ensured by the condition above
        if (currentSegment != null
                && currentSegment.endTime - currentSegment.startTime
                    > MINIMUM_SPEEDING_SEGMENT_TIME_MS) {
            // If Speeding is long enough, keep the segment.
            Double average = MovingAverage.mean(currentSegment.speeds);
            Double max = Collections.max(currentSegment.speeds);
            JSONObject eventData = new JSONObject();
            try {
                // The same m/s-to-mph factor is applied to both the average and the maximum.
                eventData.put("user_speed_mph", average * 2.237414543194531);
                eventData.put("max_user_speed_mph", max * 2.237414543194531);
                eventData.put("speed_limit_mph", SPEEDING_THRESHOLD_MPH);
            } catch (JSONException e) {
                // ignore
            }

            Event speedingEvent = new Event();
            speedingEvent.timestamp = currentSegment.startTime;
            speedingEvent.timestampEnd = currentSegment.endTime;
            speedingEvent.eventType = ZDREventType.OverSpeeding;
            speedingEvent.eventDetectorId = "sdk_speeding_v1";
            speedingEvent.data = eventData.toString();
            speedingEvent.latitudeStart = currentSegment.startGps.latitude;
            speedingEvent.longitudeStart = currentSegment.startGps.longitude;
            speedingEvent.latitudeEnd = currentSegment.endGps.latitude;
            speedingEvent.longitudeEnd = currentSegment.endGps.longitude;
            persistEvent(speedingEvent);
        }
        // Reset event after adding it to the results if it exists.
        currentSegment = null;
    }
}
