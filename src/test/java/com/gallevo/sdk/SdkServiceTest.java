/*
 * Exercises GallevoService and the wake-up alarm without a full setup. One test drives the
 * service's start command with foreground extras and checks the stored foreground flag. Another
 * reads the next scheduled alarm to see the wake-up interval shrink when a manual drive starts. A
 * third sends the location-settings broadcast and checks the callback. The last restarts the
 * service with a stored configuration against a local key server and expects setup to fail.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.location.WakeupAlarmManager;
import com.gallevo.sdk.receiver.WakeupReceiver;
import com.gallevo.sdk.services.GallevoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import sdkserver.SdkKeyServer;

/** Foreground service, wake-up alarm and service restart. */
@RunWith(RobolectricTestRunner.class)
public class SdkServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    /**
     * The first start command carries a notification id and a notification, which put the service
     * in the foreground and set the preference. The second carries both stop flags and clears
     * both.
     */
    @Test
    public void serviceHandlesTheForegroundExtras() {
        Notification notification = new Notification.Builder(app, "gallevo").setContentTitle("Drive").build();
        ServiceController<GallevoService> controller = Robolectric.buildService(GallevoService.class).create();
        controller.withIntent(new Intent(app, GallevoService.class)
                .putExtra("foreground_notification_id", 7)
                .putExtra("foreground_notification", notification)).startCommand(0, 1);
        assertEquals(7, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertTrue(SdkPreferences.getInstance(app).isForegroundService());

        controller.withIntent(new Intent(app, GallevoService.class)
                .putExtra("should_stop_foreground_service", true)
                .putExtra("should_remove_notification", true)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertFalse(SdkPreferences.getInstance(app).isForegroundService());
    }

    /**
     * Time from now to the next alarm on the elapsed-realtime clock, or -1 when no alarm is
     * scheduled.
     */
    private long alarmDelay() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm();
        return alarm == null ? -1 : alarm.triggerAtTime - SystemClock.elapsedRealtime();
    }

    @Test
    public void wakeupAlarmIsFifteenMinutesAndFiveInADrive() throws Exception {
        // No configuration is stored yet, so asking for the alarm schedules nothing.
        WakeupAlarmManager.getInstance(app).setAlarm(app);
        assertEquals(-1, alarmDelay());

        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Collections.emptyList()));
        SdkTestSupport sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_OFF);
        // The drive detector is handed to the controller before the wake-up broadcast is
        // simulated.
        sdk.attachToController(app);
        sdk.tripManager.listenForDriveEvents();
        // Calls the receiver directly instead of firing the alarm. That schedules the next alarm
        // 15 minutes ahead and starts GallevoService.
        new WakeupReceiver().onReceive(app, new Intent());
        assertEquals(15 * 60 * 1000, alarmDelay());
        assertEquals(GallevoService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        sdk.tripManager.startManualDrive("trip-1");
        // The shorter interval is not set by the start call itself, so the test polls for it.
        assertTrue(SdkTestSupport.await(() -> alarmDelay() == 5 * 60 * 1000));
        sdk.tripManager.stopManualDrive();
        sdk.close();
    }

    @Test
    public void locationSettingsChangesReachTheCallerService() throws Exception {
        RecordingIntentService.received.clear();
        // Airplane mode is switched on before the broadcast so that the settings check fails with
        // that error.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        SdkTestSupport.callbacksTo(app, RecordingIntentService.class);

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("kLocationSettingsChanged"));
        // Callbacks are delivered inside the poll because the caller's service is started only
        // once the main looper has run the broadcast.
        assertTrue(SdkTestSupport.await(() -> {
            SdkTestSupport.deliverCallbacks(app);
            return RecordingIntentService.last(GallevoLocationSettingsResult.class) != null;
        }));
        GallevoLocationSettingsResult result = RecordingIntentService.last(GallevoLocationSettingsResult.class);
        assertFalse(result.isSuccess());
        assertTrue(result.errors.contains(GallevoLocationSettingsResult.Error.AIRPLANE_MODE_ON));
    }

    @Test
    public void serviceSetsUpAgainFromTheStoredConfiguration() throws Exception {
        // With no stored configuration, the start command sends no broadcast.
        ServiceController<GallevoService> controller = Robolectric.buildService(GallevoService.class).create();
        controller.startCommand(0, 1);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        SdkKeyServer keyServer = SdkKeyServer.start();
        // Points the SDK's backend at the local key server. resetSingletons clears this property
        // afterwards.
        System.setProperty("gallevo.sdk.backend", keyServer.baseUrl());
        SdkPreferences.getInstance(app).saveConfiguration(new GallevoConfiguration("stored-key", "driver-1"));
        // The second start command sets up again from the stored configuration. The refused key
        // shows up three ways: the setup-failure broadcast named after the package, a log line,
        // and an SDK that is not set up.
        controller.startCommand(0, 2);
        String failure = app.getPackageName() + ".GALLEVO.SETUP_FAILURE";
        assertTrue(SdkTestSupport.await(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
        assertEquals(failure, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(ShadowLog.getLogsForTag("GallevoSDKLog").stream()
                .anyMatch(log -> log.msg.startsWith("Not a valid sdk key")));
        assertFalse(Gallevo.isSDKSetup());
        keyServer.stop();
    }
}
