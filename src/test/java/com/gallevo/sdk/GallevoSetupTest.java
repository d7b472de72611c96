/*
 * Tests Gallevo's public entry points against a local key server that refuses every key: setup
 * failure, driver-id validation, the answers given before setup, and the order of teardown and
 * wipeOut. Each test gets a fresh key server whose URL goes into the gallevo.sdk.backend property.
 * Singletons are reset before and after each test so no SDK state carries over.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gallevo.sdk.core.SdkController;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.SdkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkKeyServer;

/** Setup behind the key check, teardown, state queries, wipeOut. */
@RunWith(RobolectricTestRunner.class)
public class GallevoSetupTest {
    private Application app;
    private SdkKeyServer keyServer;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        keyServer = SdkKeyServer.start();
        System.setProperty("gallevo.sdk.backend", keyServer.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        keyServer.stop();
        SdkTestSupport.resetSingletons();
    }

    /**
     * Runs setup with the base GallevoIntentService as the callback class, then waits through
     * SdkTestSupport.await until the completion callback has stored its result.
     */
    private GallevoOperationResult setup(String driverId) throws Exception {
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        Gallevo.setup(app, new GallevoConfiguration("some-sdk-key", driverId),
                GallevoIntentService.class, result::set);
        assertTrue(SdkTestSupport.await(() -> result.get() != null));
        return result.get();
    }

    @Test
    public void setupIsRefusedByTheKeyServer() throws Exception {
        // The refused key gives INVALID_SDK_KEY. The last broadcast has the action package name +
        // ".GALLEVO.SETUP_FAILURE", and the SDK reports neither being set up nor any state.
        GallevoOperationResult result = setup("driver-1");

        assertFalse(result.isSuccess());
        assertEquals(GallevoErrorCode.INVALID_SDK_KEY, result.getErrorCode());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName() + ".GALLEVO.SETUP_FAILURE",
                broadcasts.get(broadcasts.size() - 1).getAction());
        assertFalse(Gallevo.isSDKSetup());
        assertNull(Gallevo.getGallevoState());
    }

    @Test
    public void invalidDriverIdStopsSetupBeforeTheKeyCheck() throws Exception {
        // With the key server stopped, any request to it would fail differently, so getting
        // INVALID_DRIVER_ID shows the id is checked before the key.
        keyServer.stop();
        // The space makes "driver 1" invalid, while "driver-1" reaches the key check in the other
        // tests.
        assertEquals(GallevoErrorCode.INVALID_DRIVER_ID, setup("driver 1").getErrorCode());
        // new char[65] holds 65 NUL characters, and replacing them with 'x' gives a 65-character
        // id that is refused.
        assertEquals(GallevoErrorCode.INVALID_DRIVER_ID, setup(new String(new char[65]).replace('\0', 'x')).getErrorCode());
    }

    @Test
    public void callsBeforeSetupAnswerSdkNotSetup() {
        // Every action listed must answer SDK_NOT_SETUP when setup has never succeeded, even when
        // given null arguments.
        for (GallevoOperationResult result : Arrays.asList(Gallevo.startForeground(1, null),
                Gallevo.stopForeground(true), Gallevo.startDrive("t"), Gallevo.stopDrive(),
                Gallevo.startSession("s"), Gallevo.stopSession(),
                Gallevo.setGallevoDriveDetectionMode(GallevoDriveDetectionMode.AUTO_OFF),
                Gallevo.triggerMockAccident(app, GallevoAccidentConfidence.HIGH),
                Gallevo.uploadAllDebugDataAndLogs(), Gallevo.addAccidentFeedback(null))) {
            assertEquals(GallevoErrorCode.SDK_NOT_SETUP, result.getErrorCode());
        }
        // Queries answer null rather than an error result, and the build version is available
        // without setup.
        assertNull(Gallevo.getGallevoDriveDetectionMode());
        assertNull(Gallevo.getActiveDriveInfo());
        assertEquals("android-3.2.7", Gallevo.getBuildVersion());
    }

    @Test
    public void teardownThenWipeOutDeletesDatabasesAndPreferences() throws Exception {
        // Setup's answer is ignored. The database file for DRIVER and the stored authentication
        // are then created directly, so wipeOut has both to delete.
        setup("driver-1");
        new DataPointDatabase(app, Executors.newSingleThreadScheduledExecutor(), SdkTestSupport.DRIVER).close();
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Collections.emptyList()));
        // Before teardown, wipeOut refuses with GALLEVO_SDK_NOT_TORN_DOWN and leaves everything in
        // place.
        assertEquals(GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN, Gallevo.wipeOut(app).getErrorCode());

        AtomicReference<GallevoOperationResult> teardown = new AtomicReference<>();
        // Teardown answers through a callback; once it has answered, SdkController holds no
        // instance.
        Gallevo.teardown(teardown::set);
        assertTrue(SdkTestSupport.await(() -> teardown.get() != null));
        assertTrue(teardown.get().isSuccess());
        assertNull(SdkController.peekInstance());

        // Only after teardown does wipeOut succeed, and it removes the driver's database file.
        assertTrue(Gallevo.wipeOut(app).isSuccess());
        assertFalse(Arrays.asList(app.databaseList()).contains("com.gallevo.sdk.db." + SdkTestSupport.DRIVER));
        // After reset, the preferences are read again through getInstance, and the stored
        // configuration, SDK config and last auth success must all be gone.
        SdkPreferences.reset();
        assertNull(SdkPreferences.getInstance(app).getConfiguration());
        assertNull(SdkPreferences.getInstance(app).getSdkConfig());
        assertNull(SdkPreferences.getInstance(app).getLastAuthSuccess());
    }
}
