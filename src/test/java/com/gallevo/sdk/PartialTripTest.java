/*
 * Checks what the SDK does at startup with a drive that was cut off, leaving its PartialTrip row
 * and GPS fixes in the database. leftBehind writes that state through one SDK instance and closes
 * it. Each test then builds a second instance over the same database and calls
 * listenForDriveEvents. A manual drive with a tracking id is resumed, with a MissingTripSection
 * event covering the gap. An automatic drive whose data is twenty minutes old is instead finished
 * into a Trip.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.ZDREventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A drive cut off (its PartialTrip left in the database) is resumed or finished. */
@RunWith(RobolectricTestRunner.class)
public class PartialTripTest {
    private static final long MINUTE = 60 * 1000L;
    private Application app;
    private SdkTestSupport sdk;
    private long start;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        RecordingIntentService.received.clear();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Collections.emptyList()));
        // start lies twenty minutes back, so the stored fixes are already old when each test's SDK
        // starts.
        start = System.currentTimeMillis() - 20 * MINUTE;
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        SdkTestSupport.resetSingletons();
    }

    /** The database that a drive left behind: its PartialTrip and fixes 100 m apart, 10 s apart. */
    private void leftBehind(String trackingId, int fixes) throws Exception {
        // A separate instance writes the rows and is closed before the test builds its own, so the
        // test's SDK meets them only as leftovers in the database. An empty tracking id marks the
        // trip as auto-started. Fix i lies at start + (i + 1) × 10 s and 100 m north of fix i − 1.
        SdkTestSupport before = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_ON);
        Trip trip = new Trip();
        trip.timestamp = start;
        trip.trackingId = trackingId;
        trip.autoStart = trackingId.isEmpty();
        before.database.savePartialTrip(new PartialTrip(trip));
        for (int i = 0; i < fixes; i++) {
            GPS gps = new GPS();
            gps.timestamp = start + (i + 1) * 10000L;
            gps.latitude = 37.0 + i * 100 / 111195.0;
            gps.longitude = -122.0;
            gps.rawSpeed = 10;
            gps.horizontalAccuracy = 5;
            before.database.saveGps(gps);
        }
        before.close();
    }

    /**
     * Three fixes at start + 10 s, + 20 s and + 30 s give two 100 m steps, so the resumed drive
     * carries 200 m. The gap event runs from the last fix at start + 30000 up to about now,
     * roughly start plus twenty minutes.
     */
    @Test
    public void manualDriveResumesWithTheMissingSection() throws Exception {
        leftBehind("trip-1", 3);
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_OFF);
        SdkTestSupport.callbacksTo(app, RecordingIntentService.class);
        sdk.tripManager.listenForDriveEvents();

        assertEquals(start, sdk.tripManager.getActiveDrive().trip.timestamp);
        assertEquals("trip-1", sdk.tripManager.getActiveDrive().trip.trackingId);
        assertEquals(200.0, sdk.tripManager.getActiveDrive().distance, 1.0);
        Event gap = sdk.database.getEvents(0, Long.MAX_VALUE).get(0);
        assertEquals(ZDREventType.MissingTripSection, gap.eventType);
        assertEquals(start + 30000, gap.timestamp);
        assertTrue(gap.timestampEnd > start + 20 * MINUTE - 1000);

        // One pass of the main looper lets pending broadcasts run before the started-service
        // intents are delivered.
        SdkTestSupport.await(() -> true);
        SdkTestSupport.deliverCallbacks(app);
        DriveResumeInfo resumed = RecordingIntentService.last(DriveResumeInfo.class);
        assertEquals(String.valueOf(start), resumed.driveId);
        assertEquals(gap.timestamp, resumed.driveGapStartTimestampMillis);
        assertEquals(gap.timestampEnd, resumed.driveGapEndTimestampMillis);
    }

    /**
     * Twelve fixes give eleven 100 m steps, or 1100 m. The last fix, at start + 120000, becomes
     * the end time, and the 120 s drive time runs from start to it. Finishing the trip removes
     * every PartialTrip row.
     */
    @Test
    public void staleAutomaticDriveIsFinishedIntoATrip() throws Exception {
        leftBehind("", 12);
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_ON);
        SdkTestSupport.callbacksTo(app, RecordingIntentService.class);
        sdk.tripManager.listenForDriveEvents();

        assertNull(sdk.tripManager.getActiveDrive());
        Trip trip = sdk.database.getTrips(0, Long.MAX_VALUE, -1).get(0);
        assertEquals("PartialTrip", trip.tripEndReason);
        assertEquals(start + 120000, trip.timestampEnd);
        assertEquals(120.0, trip.driveTime, 1e-9);
        assertEquals(1100.0, trip.distance, 1.0);
        assertTrue(trip.isValid);
        assertTrue(sdk.database.getDataPoints(PartialTrip.class, 0, Long.MAX_VALUE, -1).isEmpty());

        SdkTestSupport.await(() -> true);
        SdkTestSupport.deliverCallbacks(app);
        DriveInfo ended = RecordingIntentService.last(DriveInfo.class);
        assertEquals(String.valueOf(start), ended.driveId);
        assertEquals(start + 120000, ended.endTimeMillis);
    }
}
