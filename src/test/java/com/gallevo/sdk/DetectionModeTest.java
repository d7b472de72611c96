/*
 * Tests detection mode and session handling through the trip manager that SdkTestSupport builds.
 * NETWORK_PROVIDER location requests serve as the sign that the geofence monitor is running. setUp
 * grants fine location and stores an authenticated configuration; each test then creates its own
 * SdkTestSupport, because the starting mode differs, and tearDown closes it.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.database.SdkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Detection mode and sessions, through the trip manager that setup builds. */
@RunWith(RobolectricTestRunner.class)
public class DetectionModeTest {
    private Application app;
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Collections.emptyList()));
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        SdkTestSupport.resetSingletons();
    }

    /** Location requests of the geofence monitor, which runs while the SDK waits for a drive. */
    private int geofenceRequests() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
    }

    @Test
    public void modeSwitchesBetweenReadyForDriveAndAutoDetectionOff() throws Exception {
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_ON);
        sdk.tripManager.listenForDriveEvents();
        // The monitor starts asynchronously after listenForDriveEvents, so its request is awaited.
        assertTrue(SdkTestSupport.await(() -> geofenceRequests() == 1));

        sdk.tripManager.setDetectionMode(GallevoDriveDetectionMode.AUTO_OFF);
        assertEquals(GallevoDriveDetectionMode.AUTO_OFF, sdk.tripManager.getDetectionMode());
        // Checked at once, without awaiting, so the switch to AUTO_OFF must have removed the
        // request by the time setDetectionMode returns.
        assertEquals(0, geofenceRequests());

        sdk.tripManager.setDetectionMode(GallevoDriveDetectionMode.AUTO_ON);
        // Returning to AUTO_ON brings back exactly one request, not a second one next to an old
        // one.
        assertTrue(SdkTestSupport.await(() -> geofenceRequests() == 1));
    }

    @Test
    public void theSessionIsRecordedWithTheDrive() throws Exception {
        // Set before the SDK is built, so the session is already in the preferences when the
        // manual drive starts.
        SdkPreferences.getInstance(app).setSessionId("session-7");
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_OFF);
        sdk.tripManager.listenForDriveEvents();
        // A manual drive is started in AUTO_OFF. Both the active trip and the stored PartialTrip
        // carry session-7, and the partial trip also keeps the tracking id.
        sdk.tripManager.startManualDrive("trip-1");

        assertEquals("session-7", sdk.tripManager.getActiveDrive().trip.sessionId);
        List<PartialTrip> partial = sdk.database.getDataPoints(PartialTrip.class, 0, Long.MAX_VALUE, -1);
        assertEquals("session-7", partial.get(0).sessionId);
        assertEquals("trip-1", partial.get(0).trackingId);
        sdk.tripManager.stopManualDrive();
    }
}
