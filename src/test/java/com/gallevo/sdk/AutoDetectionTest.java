/*
 * Tests automatic drive detection. Activity-recognition results are passed straight to the trip
 * manager, while GPS fixes reach it only by being saved in the SDK database. Each test reads the
 * outcome from the active drive, the stored trips and the GPS requests recorded by Robolectric's
 * LocationManager shadow. setUp keeps a fixed order: reset singletons, grant fine location, store
 * an authenticated configuration, build the SDK in AUTO_ON, and only then listen for drive events.
 * Times are set relative to now, so every fixture lies in the past except the late timeout fixes.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Automatic drive detection from activity and GPS input. */
@RunWith(RobolectricTestRunner.class)
public class AutoDetectionTest {
    private static final long MINUTE = 60 * 1000L;
    private Application app;
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Collections.emptyList()));
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_ON);
        sdk.tripManager.listenForDriveEvents();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        SdkTestSupport.resetSingletons();
    }

    private void activity(long time, DetectedActivity... activities) {
        sdk.tripManager.onActivityRecognized(
                new ActivityRecognitionResult(Arrays.asList(activities), time));
    }

    /**
     * Latitude grows by metresNorth / 111195 degrees while longitude stays fixed; 3 m north is
     * about 0.000027°, so tests can move the device along a straight line measured in metres.
     */
    private void gps(long time, double metresNorth, double speed, int accuracy) throws Exception {
        GPS gps = new GPS();
        gps.timestamp = time;
        gps.latitude = 37.0 + metresNorth / 111195.0;
        gps.longitude = -122.0;
        gps.rawSpeed = speed;
        gps.horizontalAccuracy = accuracy;
        // The fix is saved to the database, not handed to the trip manager, so detection sees it
        // through the database.
        sdk.database.saveGps(gps);
        SdkTestSupport.await(() -> true);
    }

    /**
     * The tests expect one GPS-provider request once in-vehicle updates have arrived, and none
     * after the drive has ended.
     */
    private int gpsRequests() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    private Trip onlyTrip() {
        // Reads every trip with no upper time bound and fails unless exactly one is stored.
        List<Trip> trips = sdk.database.getTrips(0, Long.MAX_VALUE, -1);
        assertEquals(1, trips.size());
        return trips.get(0);
    }

    /**
     * Two confident in-vehicle updates start GPS sampling. After the update at start+2000 there is
     * still no drive, but after start+3000 there is one; its recorded start is `start`, not the
     * time of the update that activated it, and it is flagged autoStart.
     */
    @Test
    public void confidentInVehicleUpdatesStartADriveThatTimesOut() throws Exception {
        long start = System.currentTimeMillis() - MINUTE;
        DetectedActivity inVehicle = new DetectedActivity(DetectedActivity.IN_VEHICLE, 100);
        activity(start - 2000, inVehicle);
        activity(start - 1000, inVehicle);
        assertTrue(SdkTestSupport.await(() -> gpsRequests() == 1));
        activity(start, inVehicle);
        activity(start + 1000, new DetectedActivity(DetectedActivity.IN_VEHICLE, 50));
        activity(start + 2000, inVehicle);
        assertNull(sdk.tripManager.getActiveDrive());
        activity(start + 3000, inVehicle);
        assertNotNull(sdk.tripManager.getActiveDrive());
        assertEquals(start, sdk.tripManager.getActiveDrive().trip.timestamp);
        assertTrue(sdk.tripManager.getActiveDrive().trip.autoStart);

        // An on-foot result with only 5 confidence for in-vehicle, followed by stationary fixes,
        // lets the drive time out. It survives a fix 299 s after now and ends at a fix 301 s after
        // now, as DriveTimeout, marked invalid, with GPS sampling stopped.
        activity(start + 4000, new DetectedActivity(DetectedActivity.ON_FOOT, 90),
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 5));
        gps(System.currentTimeMillis() + 299 * 1000, 0, 0, 100);
        assertNotNull(sdk.tripManager.getActiveDrive());
        gps(System.currentTimeMillis() + 301 * 1000, 0, 0, 100);
        assertNull(sdk.tripManager.getActiveDrive());
        assertEquals("DriveTimeout", onlyTrip().tripEndReason);
        assertFalse(onlyTrip().isValid);
        assertEquals(0, gpsRequests());
    }

    @Test
    public void fastFixesStartADriveAndAStillTripIsDroppedAfterEightMinutes() throws Exception {
        // Starting 9 minutes ago keeps even the fix at start + 8 minutes in the past.
        long start = System.currentTimeMillis() - 9 * MINUTE;
        DetectedActivity inVehicle = new DetectedActivity(DetectedActivity.IN_VEHICLE, 60);
        activity(start - 2000, inVehicle);
        activity(start - 1000, inVehicle);
        // Fixes advance 3 m each second at 3 m/s, and the third has 50 m accuracy against 10 m for
        // the others. The drive is still absent after four fixes, appears after the fifth, and is
        // dated back to the first fix.
        gps(start, 0, 1.0, 10);
        gps(start + 1000, 3, 3.0, 10);
        gps(start + 2000, 6, 3.0, 50);
        gps(start + 3000, 9, 3.0, 10);
        assertNull(sdk.tripManager.getActiveDrive());
        gps(start + 4000, 12, 3.0, 10);
        assertEquals(start, sdk.tripManager.getActiveDrive().trip.timestamp);

        // Both later fixes stay at 20 m with zero speed. The drive survives the fix 7 minutes
        // after start and is dropped at the fix 8 minutes after, stored as InvalidTrip and missing
        // from the valid trips.
        gps(start + 7 * MINUTE, 20, 0, 10);
        assertNotNull(sdk.tripManager.getActiveDrive());
        gps(start + 8 * MINUTE, 20, 0, 10);
        assertNull(sdk.tripManager.getActiveDrive());
        assertEquals("InvalidTrip", onlyTrip().tripEndReason);
        assertFalse(onlyTrip().isValid);
        assertTrue(sdk.database.getValidTrips(0, Long.MAX_VALUE, -1).isEmpty());
    }
}
