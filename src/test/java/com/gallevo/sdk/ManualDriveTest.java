/*
 * Drives a manual trip from start to finish under Robolectric. The test starts a drive, feeds four
 * GPS fixes through the shadow location service and stops the drive. It then checks the stored
 * Trip row, the trip-point broadcasts and the callbacks recorded by RecordingIntentService. setUp
 * builds a fresh SDK with automatic detection off, over an authenticated configuration with no
 * upload types. tearDown closes it and clears the singletons so that no state reaches the next
 * test.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.data.Trip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Manual drive from the location service to the Trip row, with its drive callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ManualDriveTest {
    private Application app;
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared first so that an earlier test's controller, preferences or
        // broadcast receivers cannot leak in. The recorded callbacks live in a static list and are
        // cleared for the same reason.
        SdkTestSupport.resetSingletons();
        RecordingIntentService.received.clear();
        app = RuntimeEnvironment.getApplication();
        // The first recorded callback is later expected to be a permission change that reports
        // true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Collections.emptyList()));
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_OFF);
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void manualDriveRecordsATripAndCallsBack() throws Exception {
        final List<String> notifications = new ArrayList<>();
        // Records only the extra keys of each trip-point broadcast, so the test can wait for
        // "TripEnd" and check "TripStart" without reading the extras' values.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifications.addAll(intent.getExtras().keySet());
            }
        }, new IntentFilter("kNotificationTripPoint"));
        SdkTestSupport.callbacksTo(app, RecordingIntentService.class);
        sdk.tripManager.listenForDriveEvents();
        sdk.tripManager.startManualDrive("trip-1");
        // The drive's start time is the trip timestamp. The fix times, the expected drive id and
        // the end-time check are all offsets from it.
        long start = sdk.tripManager.getActiveDrive().trip.timestamp;
        SdkTestSupport.await(() -> sdk.tripManager.getActiveDrive() != null);

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix times are start + 100, + 1200, + 2300 and + 3400. Three 22 m steps give the 66 m
        // expected later as the trip distance.
        for (int i = 0; i < 4; i++) {
            // 22 m north every 1.1 s: 20 m/s, one fix a second at most as requested.
            shadowOf(manager).simulateLocation(SdkTestSupport.location(LocationManager.GPS_PROVIDER,
                    37.0 + i * 22 / 111195.0, -122.0, 20f, 5f, start + 100 + i * 1100));
        }
        // Seeing the last fix's timestamp on the active drive shows that all four fixes reached it
        // before the stop.
        assertTrue(SdkTestSupport.await(() -> sdk.tripManager.getActiveDrive().lastGps != null
                && sdk.tripManager.getActiveDrive().lastGps.timestamp == start + 3400));
        // Lets wall-clock time pass the last fix so the stop comes after it. The end time is then
        // asserted to be no earlier than start + 3400.
        while (System.currentTimeMillis() < start + 3500) {
            Thread.sleep(50);
        }
        sdk.tripManager.stopManualDrive();
        // Waits for the end broadcast because the Trip row is read right after. The query spans
        // all time and passes -1 as its last argument.
        SdkTestSupport.await(() -> notifications.contains("TripEnd"));

        assertNull(sdk.tripManager.getActiveDrive());
        List<Trip> trips = sdk.database.getTrips(0, Long.MAX_VALUE, -1);
        assertEquals(1, trips.size());
        Trip trip = trips.get(0);
        assertEquals("trip-1", trip.trackingId);
        assertEquals(start, trip.timestamp);
        assertTrue(trip.timestampEnd >= start + 3400);
        assertEquals(66.0, trip.distance, 1.0);
        // Average speed is checked as distance over drive time rather than as a fixed number. Max
        // speed is the 20 m/s set on every fix.
        assertEquals(trip.distance / trip.driveTime, trip.averageSpeed, 1e-9);
        assertEquals(20.0, trip.maxSpeed, 1e-6);
        assertTrue(trip.isValid);
        assertEquals("ManualStop", trip.tripEndReason);
        assertTrue(notifications.contains("TripStart"));

        // Runs the caller's service once per intent the SDK started, so the recorded list holds
        // the callbacks in the order they were sent.
        SdkTestSupport.deliverCallbacks(app);
        assertEquals(Boolean.TRUE, RecordingIntentService.received.get(0));
        DriveStartInfo started = RecordingIntentService.last(DriveStartInfo.class);
        // The drive id is the start timestamp written as a decimal string. The start location is
        // the first fix, at latitude 37.0.
        assertEquals(String.valueOf(start), started.driveId);
        assertEquals(37.0, started.startLocation.latitude, 1e-9);
        DriveInfo ended = RecordingIntentService.last(DriveInfo.class);
        assertEquals(trip.distance, ended.distanceMeters, 1e-9);
        assertEquals("trip-1", ended.trackingId);
        assertEquals(100, ended.score.gallevoScore);
        assertTrue(ended.waypoints.size() >= 2);
    }
}
