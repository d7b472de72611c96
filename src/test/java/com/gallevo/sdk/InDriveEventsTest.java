/*
 * Tests the detectors that run during a drive, and the mock accident path. Fixes saved to the SDK
 * database feed the running drive, and the detectors write events, trip trails and trip distance
 * back to it. SdkTestSupport.deliverCallbacks then hands the queued callbacks to
 * RecordingIntentService, whose last(...) gives the most recent payload of a type. setUp clears
 * recorded callbacks, enables accident, aggressive-acceleration, speeding and phone-use events
 * each with an empty JSON config, and builds the SDK in AUTO_OFF so a drive starts only when a
 * test asks.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.accident.AccidentDetector;
import com.gallevo.sdk.accident.PhoneUseDetector;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.ServerMessage;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.detection.accident.AccidentReport;
import com.gallevo.sdk.thrift.ZDREventType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.IntToDoubleFunction;

/** In-drive detectors and the mock accident, with the callbacks they lead to. */
@RunWith(RobolectricTestRunner.class)
public class InDriveEventsTest {
    private Application app;
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        RecordingIntentService.received.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        ServerMessage message = SdkTestSupport.serverMessage(Collections.emptyList());
        for (ZDREventType type : new ZDREventType[] {ZDREventType.Accident,
                ZDREventType.AggressiveAcceleration, ZDREventType.OverSpeeding, ZDREventType.PhoneUse}) {
            message.eventInfo.enabledEvents.put(type, "{}");
        }
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"), message);
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_OFF);
        SdkTestSupport.callbacksTo(app, RecordingIntentService.class);
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        SdkTestSupport.resetSingletons();
    }

    /**
     * Uses the same latitude conversion as AutoDetectionTest, 111195 m to the degree, with a fixed
     * 5 m accuracy. The fix is saved without waiting and returned so a test can reuse it.
     */
    private GPS gps(long time, double metresNorth, double speed) {
        GPS gps = new GPS();
        gps.timestamp = time;
        gps.latitude = 37.0 + metresNorth / 111195.0;
        gps.longitude = -122.0;
        gps.rawSpeed = speed;
        gps.horizontalAccuracy = 5;
        sdk.database.saveGps(gps);
        return gps;
    }

    @Test
    public void accelerationSpeedingAndTrailAreRecordedWithTheDrive() throws Exception {
        long start = System.currentTimeMillis() - 60 * 1000;
        sdk.tripManager.startDrive("trip-1", start);
        double position = 0;
        for (int i = 0; i < 30; i++) {
            // From 5 m/s up by 5 m/s² to 40 m/s, then 40 m/s (above 75 mph) for 23 s.
            double speed = Math.min(5 + 5 * i, 40);
            // Speeds run 5, 10, … 40 for i = 0 to 7 and stay at 40 up to i = 29. With fixes one
            // second apart, the position adds each speed and ends at 180 + 22 × 40 = 1060 m.
            position += speed;
            gps(start + 1000 + i * 1000L, position, speed);
            SdkTestSupport.await(() -> true);
        }
        sdk.tripManager.stopDrive("ManualStop");

        SdkTestSupport.await(() -> true);

        List<Event> events = sdk.database.getEvents(start, Long.MAX_VALUE);
        // The acceleration event is expected first among events since start, with severity 2 and a
        // magnitude near the 5 m/s² step.
        Event acceleration = events.get(0);
        assertEquals(ZDREventType.AggressiveAcceleration, acceleration.eventType);
        assertEquals(2, acceleration.severity);
        assertEquals(5.0, new JSONObject(acceleration.data).getDouble("magnitude_mps2"), 0.5);
        Event speeding = events.stream().filter(e -> e.eventType == ZDREventType.OverSpeeding).findFirst().get();
        // Speeding must last over 15 s of the 23 s at 40 m/s, with a maximum of 40 × 2.2374, about
        // 89.5 mph.
        assertTrue(speeding.timestampEnd - speeding.timestamp > 15000);
        assertEquals(40 * 2.237414543194531, new JSONObject(speeding.data).getDouble("max_user_speed_mph"), 0.01);

        List<TripTrail> trail = sdk.database.getTripTrails(start, Long.MAX_VALUE);
        // The trail runs from the first fix at start+1000 to the last at start+30000 (i = 29).
        assertEquals(start + 1000, trail.get(0).timestamp);
        assertEquals(start + 30000, trail.get(trail.size() - 1).timestamp);
        // The distance is counted from the first fix, at 5 m, so it is 1060 − 5 = 1055 m, within 2
        // m.
        assertEquals(position - 5, sdk.database.getTrips(0, Long.MAX_VALUE, -1).get(0).distance, 2.0);

        SdkTestSupport.deliverCallbacks(app);
        DriveInfo ended = RecordingIntentService.last(DriveInfo.class);
        // In the DriveInfo callback, the stored severity 2 appears as HIGH. The two factors in the
        // speeding check multiply to about 1, so maxSpeed is checked at about 40, and the score
        // must fall below 100.
        assertTrue(ended.events.stream().anyMatch(e -> e.eventType == GallevoEventType.AGGRESSIVE_ACCELERATION
                && e.severity == GallevoEventSeverity.HIGH));
        assertTrue(ended.events.stream().anyMatch(e -> e.eventType == GallevoEventType.SPEEDING
                && Math.abs(e.speedingInfo.maxSpeed - 40 * 2.237414543194531 * 0.4469444444444444) < 0.01));
        assertTrue(ended.score.gallevoScore < 100);
    }

    /**
     * Phone use events of a 20 s drive at 10 m/s with motions 100 ms apart: the gyroscope swings by
     * ±swing on every axis from 2 s to 6 s, the phone turns about z by turn degrees a motion and
     * rolls as given (degrees).
     */
    private long phoneUses(long start, double swing, double turn, IntToDoubleFunction roll) {
        // A detector is made per call with its own start, and each call reads events only inside
        // its own 20 s, so the four scenarios do not affect each other's counts.
        PhoneUseDetector detector = new PhoneUseDetector(start, sdk.database, LocalBroadcastManager.getInstance(app));
        for (int i = 0; i < 200; i++) {
            Motion motion = new Motion();
            motion.timestamp = start + i * 100L;
            // The swing applies for i = 20 to 59, that is 2 s to 6 s, and flips sign every motion.
            motion.gyroscopeX = motion.gyroscopeY = motion.gyroscopeZ = i >= 20 && i < 60 ? (i % 2 == 0 ? swing : -swing) : 0;
            // (cos(θ/2), 0, 0, sin(θ/2)) with θ = turn × i degrees is a rotation about z that
            // grows by turn degrees each motion; with turn 0 it stays the identity.
            motion.quaternionW = Math.cos(Math.toRadians(turn * i / 2));
            motion.quaternionZ = Math.sin(Math.toRadians(turn * i / 2));
            motion.roll = Math.toRadians(roll.applyAsDouble(i));
            motion.yaw = 0.1;
            sdk.database.saveMotion(motion);
            detector.onMotion(motion);
            // One fix every 10 motions, once a second, i metres north, so the phone covers 10 m a
            // second, matching the 10 m/s speed.
            if (i % 10 == 0) {
                gps(start + i * 100L, i, 10);
            }
        }
        detector.stopDetection(start + 20000);
        return sdk.database.getEvents(start, start + 20000).stream().filter(e -> e.eventType == ZDREventType.PhoneUse).count();
    }

    @Test
    public void phoneUseIsTheHandledPhoneNotATiltATurnOrShaking() {
        long start = System.currentTimeMillis() - 10 * 60 * 1000;
        // Roll rises by 17 degrees a motion to 170 at i % 20 = 10, then falls back, a triangle
        // that repeats every 2 s.
        IntToDoubleFunction handled = i -> 17 * (i % 20 < 10 ? i % 20 : 20 - i % 20);
        assertEquals(1, phoneUses(start, 0.5, 0, handled));
        // Rates are of the roll's change: a phone that tilts once and stays is not in use.
        assertEquals(0, phoneUses(start + 30000, 0.5, 0, i -> i < 40 ? 0 : 60));
        // A steady turn about one axis (z) is the vehicle's.
        assertEquals(0, phoneUses(start + 60000, 0.5, 20, handled));
        // Shaking whose deviation within the window is above the limit is erratic.
        assertEquals(0, phoneUses(start + 90000, 1.55, 0, handled));
    }

    @Test
    public void mockAccidentIsSavedAndReported() throws Exception {
        long start = System.currentTimeMillis() - 60 * 1000;
        // Started with a null tracking id; the reported driveId is then expected to be the start
        // time as text.
        sdk.tripManager.startDrive(null, start);
        SdkTestSupport.await(() -> true);
        GPS last = gps(start + 1000, 0, 10);
        // Waits until the drive has taken a fix as its lastGps before the accident is reported.
        SdkTestSupport.await(() -> sdk.tripManager.getActiveDrive().lastGps != null);

        // What the controller's triggerMockAccident does with the active drive.
        AccidentInfo info = AccidentDetector.buildAccidentInfo(start + 2000, last,
                GallevoAccidentConfidence.HIGH, start, SdkPreferences.getInstance(app));
        GPS invalid = new GPS();
        invalid.latitude = -1.0;
        invalid.longitude = -1.0;
        // The fix at -1, -1, the -1.0 value and "Fake Accident" are passed as in the mock path, so
        // the saved event must then fail isNotFakeAccident.
        AccidentReport report = AccidentDetector.createAccidentRecord("{}", info,
                new HashMap<String, Double>(), -1.0, invalid, "Fake Accident");
        // The detector is built only to call onAccidentDetected. The asserts show that this saves
        // the event and queues the callback while the drive stays active.
        new AccidentDetector(app, sdk.database, LocalBroadcastManager.getInstance(app), new JSONObject(),
                start).onAccidentDetected(report, ZDREventType.Accident);
        SdkTestSupport.await(() -> true);

        Event accident = sdk.database.getEvents(start, Long.MAX_VALUE).get(0);
        assertEquals(ZDREventType.Accident, accident.eventType);
        assertFalse(AccidentReport.isNotFakeAccident(accident));
        assertTrue(sdk.tripManager.getActiveDrive() != null);
        SdkTestSupport.deliverCallbacks(app);
        AccidentInfo reported = RecordingIntentService.last(AccidentInfo.class);
        // The reported accident keeps the id and confidence that info was built with.
        assertEquals(info.accidentId, reported.accidentId);
        assertEquals(GallevoAccidentConfidence.HIGH, reported.confidence);
        assertEquals(String.valueOf(start), reported.driveId);
        sdk.tripManager.stopDrive("ManualStop");
    }
}
