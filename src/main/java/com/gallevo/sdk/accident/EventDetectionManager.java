/*
 * Owns the detectors for one drive at a time. start builds them from the enabled event set and the
 * device's sensors, then registers a local broadcast receiver that passes every new GPS or motion
 * point to each detector. stop unregisters that receiver, lets each detector finish and empties
 * the list. runDetectors does the same feeding for points already in hand by merging two lists by
 * time. The static helpers report which public event types the device can support and name the
 * broadcast action used for each event type, which EventDetectorBase sends on.
 */
package com.gallevo.sdk.accident;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.data.EventJsonSource;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the in-drive detectors of the events that the server's configuration enables, fed with
 * the GPS and motion points saved during the drive, and names the broadcast of each event type.
 */
public final class EventDetectionManager {

    private final Context context;
    private final DataPointDatabase database;
    private final EventJsonSource eventConfig;
    /**
     * Filled by start and read by the receiver on every point; start only appends to it and only
     * stop clears it.
     */
    private final List<EventDetectorBase> detectors = new ArrayList<>();
    /**
     * Non-null only between start and stop; stop checks it so that a second stop does not
     * unregister twice.
     */
    private BroadcastReceiver pointReceiver;

    public EventDetectionManager(Context context, DataPointDatabase database, EventJsonSource eventConfig) {
        this.context = context;
        this.database = database;
        this.eventConfig = eventConfig;
    }

    /**
     * The action is a fixed prefix plus the enum constant's name, e.g. ZDREventType.Accident gives
     * com.gallevo.sdk.event.Accident, so receivers must filter on that exact string.
     */
    public static String getBroadcastAction(ZDREventType eventType) {
        return "com.gallevo.sdk.event." + eventType.name();
    }

    /**
     * Covers all four public types: the three driving-behaviour events need only GPS, while phone
     * use depends on PhoneUseDetector's own test of the sensors. A new EnumMap is built on every
     * call.
     */
    public static Map<GallevoEventType, Boolean> getEventSupportForDevice(Context context) {
        SensorAvailability availability = SensorAvailability.forDevice(context);
        Map<GallevoEventType, Boolean> support = new EnumMap<>(GallevoEventType.class);
        support.put(GallevoEventType.AGGRESSIVE_ACCELERATION, availability.hasGps());
        support.put(GallevoEventType.HARD_BRAKE, availability.hasGps());
        support.put(GallevoEventType.SPEEDING, availability.hasGps());
        support.put(GallevoEventType.PHONE_USE, PhoneUseDetector.isUsable(availability));
        return support;
    }

    /**
     * Feeds the points to every detector in time order, a GPS point before a motion point of the
     * same time.
     */
    public static void runDetectors(List<EventDetectorBase> detectors, List<GPS> gpsPoints,
                                    List<Motion> motions) {
        int g = 0;
        int m = 0;
        // Each list must already be sorted by time, since the loop only merges their heads; e.g.
        // GPS at 1000 and 3000 with motion at 1000 and 2000 are fed as GPS 1000, motion 1000,
        // motion 2000, GPS 3000. Two empty lists end the loop at once.
        while (g < gpsPoints.size() || m < motions.size()) {
            // Once motions run out only GPS points remain, and the <= sends a GPS point ahead of a
            // motion point with an equal timestamp.
            boolean nextIsGps = m >= motions.size()
                    || (g < gpsPoints.size() && gpsPoints.get(g).timestamp <= motions.get(m).timestamp);
            // Every detector sees a point before the next one is taken, so all detectors observe
            // the same order.
            for (EventDetectorBase detector : detectors) {
                if (nextIsGps) {
                    detector.onGps(gpsPoints.get(g));
                } else {
                    detector.onMotion(motions.get(m));
                }
            }
            if (nextIsGps) {
                g++;
            } else {
                m++;
            }
        }
    }

    /**
     * Creates the detectors of the enabled events that the device supports, with the trip trail
     * recorder for every drive, and feeds them the points saved from now on.
     */
    public synchronized void start(long tripStartTimestamp) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        SensorAvailability availability = SensorAvailability.forDevice(context);
        // Only the keys matter here: an event counts as enabled when its type is present, whatever
        // string it maps to.
        Map<ZDREventType, String> enabled = eventConfig.enabledEvents;
        // The trip trail recorder is added unconditionally, so every drive has at least one
        // detector.
        detectors.add(new TripTrailRecorder(database, broadcastManager, tripStartTimestamp));
        if (enabled.containsKey(ZDREventType.Accident) && AccidentDetector.hasRequiredSensors(context)) {
            detectors.add(new AccidentDetector(context, database, broadcastManager,
                    eventConfig.toJsonObject(ZDREventType.Accident), tripStartTimestamp));
        }
        // One AggressiveAccelerationDetector serves both hard brakes and aggressive accelerations,
        // and it is added once when either of them is enabled.
        if (enabled.containsKey(ZDREventType.HardBrake)
                || enabled.containsKey(ZDREventType.AggressiveAcceleration)) {
            detectors.add(new AggressiveAccelerationDetector(database, broadcastManager, tripStartTimestamp));
        }
        if (enabled.containsKey(ZDREventType.OverSpeeding) && availability.hasGps()) {
            detectors.add(new SpeedingDetector(database, broadcastManager, tripStartTimestamp));
        }
        if (enabled.containsKey(ZDREventType.PhoneUse) && PhoneUseDetector.isUsable(availability)) {
            detectors.add(new PhoneUseDetector(tripStartTimestamp, database, broadcastManager));
        }
        pointReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra, or an object that is neither GPS nor Motion, reaches no
                // detector.
                Object point = intent.getParcelableExtra("kKeyNewPoint");
                for (EventDetectorBase detector : detectors) {
                    if (point instanceof GPS) {
                        detector.onGps((GPS) point);
                    } else if (point instanceof Motion) {
                        detector.onMotion((Motion) point);
                    }
                }
            }
        };
        // Both actions go to the same receiver, which tells the two kinds of point apart by their
        // class rather than by the action.
        IntentFilter filter = new IntentFilter("kNotificationNewGPSPoint");
        filter.addAction("kNotificationNewMotionPoint");
        broadcastManager.registerReceiver(pointReceiver, filter);
    }

    /**
     * Stops feeding the detectors and lets each one finish its detection at the given time.
     */
    public synchronized void stop(long timestamp) {
        // Unregistering first means no new point reaches a detector while it is finishing.
        if (pointReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(pointReceiver);
            pointReceiver = null;
        }
        for (EventDetectorBase detector : detectors) {
            detector.stopDetection(timestamp);
        }
        // Clearing lets the next start begin with only its own detectors, and it turns a second
        // stop into a no-op.
        detectors.clear();
    }
}
