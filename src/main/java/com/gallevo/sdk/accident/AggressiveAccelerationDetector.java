/*
 * Infers aggressive acceleration events from GPS fixes alone. onGps filters the fixes, keeps at
 * most one every 500 ms and holds the latest five, then estimates acceleration at the middle fix
 * from several speed differences plus a displacement-based estimate. A robust average of those
 * estimates is graded into two severities. Each detection is persisted as an event at the middle
 * fix, at least 2.5 seconds after the previous one, as tracked by lastEvent. Motion data is
 * ignored, and stopDetection clears the buffered fixes and the spacing state.
 */
package com.gallevo.sdk.accident;

import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aggressive acceleration detector is responsible for inferring aggressive acceleration
 * from GPS data only.
 */
public final class AggressiveAccelerationDetector extends EventDetectorBase {
    /**
     * Sliding buffer of accepted fixes, oldest first; after the trim loop it never holds more than
     * five.
     */
    private LinkedList<GPS> recentGps = new LinkedList<>();
    /**
     * Last event fired, used only for its timestamp to enforce the 2.5 s spacing.
     */
    private Event lastEvent = null;

    public AggressiveAccelerationDetector(DataPointDatabase db,
            LocalBroadcastManager broadcastManager, long tripStartTimestamp) {
        super(db, broadcastManager, tripStartTimestamp);
    }

    @Override
    public final void onMotion(Motion data) {
        // Nothing.
    }

    @Override
    public final void onGps(GPS data) {
        // Drops fixes with non-positive speed or with accuracy above 25; the negated comparison
        // also rejects a NaN accuracy.
        if (data.rawSpeed <= 0.0 || !(data.horizontalAccuracy <= 25)) {
            // Skip.
            return ;
        }
        // With an empty buffer the reference time is 0, so the first valid fix always passes the
        // 500 ms check.
        long lastTimestamp = recentGps.isEmpty() ?
                0 : recentGps.getLast().timestamp;
        if (data.timestamp - lastTimestamp < 500) {
            // Asking for 2Hz.
            return ;
        }
        recentGps.add(data);
        while (recentGps.size() > 5) {
            // poll removes from the head, so the oldest fix is the one dropped.
            recentGps.poll();
        }

        if (recentGps.size() < 5) {
            return ;
        }
        // g2 is the centre fix; every estimate describes the change around it, and the event is
        // placed at its time and position.
        GPS g0 = recentGps.get(0);
        GPS g1 = recentGps.get(1);
        GPS g2 = recentGps.get(2);
        GPS g3 = recentGps.get(3);
        GPS g4 = recentGps.get(4);

        // Speed changes around g2 divided by time.
        double a01 = (g2.rawSpeed - g0.rawSpeed) / ((g2.timestamp - g0.timestamp) / 1000.0);
        // Example: speeds 10 at g1 and 14 at g2, 1000 ms apart, give a10 = 4 / 1.0 = 4 per second.
        double a10 = (g2.rawSpeed - g1.rawSpeed) / ((g2.timestamp - g1.timestamp) / 1000.0);
        double a11 = (g3.rawSpeed - g2.rawSpeed) / ((g3.timestamp - g2.timestamp) / 1000.0);
        double a12 = (g4.rawSpeed - g2.rawSpeed) / ((g4.timestamp - g2.timestamp) / 1000.0);

        // Second estimate from the change of average velocity over displacement.
        double d01 = g0.distanceFrom(g2);
        double d12 = g4.distanceFrom(g2);
        // dv01 and dv12 are average speeds over the first and second halves; when the halves are
        // equally long their midpoints lie half of the g0..g4 span apart, hence the factor 2 in
        // dvdt.
        double dv01 = d01 / ((g2.timestamp - g0.timestamp) / 1000.0);
        double dv12 = d12 / ((g4.timestamp - g2.timestamp) / 1000.0);
        // velocity change = displacement change divided by time diff
        double dvdt = (dv12 - dv01) * 2.0 / ((g4.timestamp - g0.timestamp) / 1000.0) ;
        // Repetition weights the estimates: dvdt appears three times, a01 and a12 twice, a10 and
        // a11 once, nine values in all.
        double[] measures = new double[] {
            a01, a01, a10, a11, a12, a12, dvdt, dvdt, dvdt
        };
        // Sorted indices 3 to 5 are the middle three, so the three lowest and three highest are
        // discarded. Example: {1, 1, 2, 3, 3.5, 4, 4, 4, 5} gives (3 + 3.5 + 4) / 3 = 3.5.
        Arrays.sort(measures);
        // Average the middle three of the sorted measures.
        double acceleration = (measures[3] + measures[4] + measures[5]) / 3.0;

        if (acceleration < 0) {
            // Only positive accelerations are considered.
            return ;
        }
        int confidence = 0;
        // The 3.5 from the example lies in (3.14, 4.45] and yields severity 1; above 4.45 yields
        // 2; 3.14 or less fires nothing.
        if (acceleration > 4.45) {
            confidence = 2;
        } else if (acceleration > 3.14) {
            confidence = 1;
        }

        if (confidence > 0) {
            long timestamp = g2.timestamp;
            Event event = lastEvent;
            // Fire events with at least 2.5 seconds in between.
            if (event == null || (timestamp - event.timestamp >= 2500)) {
                // lastEvent changes only when an event fires, so suppressed detections do not
                // extend the 2.5 s quiet period.
                event = new Event();
                event.timestamp = timestamp;
                event.timestampEnd = timestamp;
                event.eventType = ZDREventType.AggressiveAcceleration;
                event.latitudeEnd = g2.latitude;
                event.longitudeEnd = g2.longitude;
                event.latitudeStart = g2.latitude;
                event.longitudeStart = g2.longitude;
                event.severity = confidence;
                event.eventDetectorId = "sdk_celeration_v1";
                JSONObject jsonObject = new JSONObject();
                try {
                    // If put throws, the exception is swallowed and data becomes an empty JSON
                    // object.
                    jsonObject.put("magnitude_mps2", acceleration);
                } catch (JSONException e) {
                    // Ignore.
                }
                event.data = jsonObject.toString();
                lastEvent = event;
                persistEvent(event);
            }
        }
    }

    @Override
    public final void stopDetection(long currentTimestamp) {
        // Clearing both means buffering restarts from scratch and the next event is not throttled
        // by an earlier one.
        recentGps.clear();
        lastEvent = null;
    }
}
