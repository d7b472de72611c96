/*
 * Wires the SDK's database, upload scheduler and trip manager together as the controller does
 * after a successful key check, all on one single-thread executor. Static helpers store an
 * authenticated configuration, register the callback receiver, deliver started-service intents to
 * RecordingIntentService, build fixes, poll the main looper and clear the SDK's singletons by
 * reflection. Tests call resetSingletons and storeAuthenticated before building an instance, and
 * call close in tearDown.
 */
package com.gallevo.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.core.SdkController;
import com.gallevo.sdk.data.ServerMessage;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.location.LocationStateReceiver;
import com.gallevo.sdk.location.TripManager;
import com.gallevo.sdk.location.WakeupAlarmManager;
import com.gallevo.sdk.thrift.EventDetectionSdkConfig;
import com.gallevo.sdk.thrift.Settings;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.upload.SqsUploader;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.utilities.AuthResult;
import com.amazonaws.auth.BasicAWSCredentials;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Builds the SDK's parts as SdkController builds them after a successful key check, so that the
 * jobs behind the check can be tried; resets the SDK's singletons between tests.
 */
final class SdkTestSupport {
    /**
     * The SDK driver id used by the database, the uploads and the preferences. It is distinct from
     * the user id "driver-1" passed in each configuration.
     */
    static final String DRIVER = "abcdefghijkl";

    /**
     * One thread shared by the database, the scheduler and the trip manager, so their jobs run one
     * at a time in submission order. Tests wait for them by submitting or scheduling a no-op and
     * calling get.
     */
    final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    final DataPointDatabase database;
    final UploadScheduler uploadScheduler;
    final TripManager tripManager;

    /** The server's answer to a key check: upload settings and the enabled events. */
    static ServerMessage serverMessage(List<ZDRDataType> uploadTypes) {
        ServerMessage message = new ServerMessage();
        message.settings = new Settings().setUploadEnabled(true).setUploadIntervalMinutes(60)
                .setSummaryOnly(false).setRestrictCellularUploads(false)
                .setCheckLameDuckDatabaseIntervalInminutes(60);
        // The data types enabled for regular upload. UploadTest enables only GPS and expects the
        // battery points to stay unsent.
        message.settings.uploadDataTypes = new ArrayList<>(uploadTypes);
        message.eventInfo = new EventDetectionSdkConfig();
        return message;
    }

    /** Stores the configuration and the server's answer as setup does after a 200. */
    static SdkPreferences storeAuthenticated(Context context, GallevoConfiguration configuration,
                                             ServerMessage message) {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        prefs.saveConfiguration(configuration);
        prefs.setDriverId(DRIVER);
        AuthResult authResult = new AuthResult(message, 200);
        authResult.fromNetwork = true;
        prefs.onAuthResponse(authResult);
        return prefs;
    }

    SdkTestSupport(Context context, GallevoDriveDetectionMode mode, SqsUploader uploader) {
        // Built in dependency order: the scheduler takes the database, and the trip manager takes
        // both.
        database = new DataPointDatabase(context, executor, DRIVER);
        uploadScheduler = new UploadScheduler(context, uploader, executor, DRIVER, database);
        tripManager = new TripManager(context, mode, database, uploadScheduler, executor);
    }

    /**
     * Uploader for tests that do not check uploads. UploadTest passes its own to choose the queue.
     */
    SdkTestSupport(Context context, GallevoDriveDetectionMode mode) {
        this(context, mode, new SqsUploader("app", DRIVER, "driver-1", "queue",
                new BasicAWSCredentials("id", "secret")));
    }

    /** Registers the receiver that setup registers to call the caller's service back. */
    static LocationStateReceiver callbacksTo(Context context, Class<?> service) {
        LocationStateReceiver receiver = new LocationStateReceiver(context, service.getName());
        receiver.register(context);
        return receiver;
    }

    /** Runs the caller's service on every intent that the SDK started it with. */
    static void deliverCallbacks(Application app) {
        Intent intent;
        // Drains every started-service intent, dropping those for other services such as
        // GallevoService. A later getNextStartedService therefore sees only intents started after
        // this call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (RecordingIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(RecordingIntentService.class, intent).handleIntent();
            }
        }
    }

    /** A fix as the location service gives it. */
    static Location location(String provider, double latitude, double longitude, float speed,
                             float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // The elapsed-realtime stamp is the fix time in milliseconds converted to nanoseconds, so
        // both of the fix's clocks agree.
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }

    /** Hands the trip manager to the controller, as setup does; the SDK stays not set up. */
    void attachToController(Context context) throws Exception {
        set(SdkController.getInstance(context), "driveDetector", tripManager);
    }

    /** Ends as teardown does, letting a running upload finish before the database closes. */
    void close() throws InterruptedException {
        // Periodic uploads are cancelled first. shutdownNow drops queued tasks, and
        // awaitTermination waits up to 5 s for a running one before the final flush and the
        // database shutdown.
        uploadScheduler.cancelPeriodicUpload();
        executor.shutdownNow();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        database.flushIfNeeded(true);
        database.shutdown();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 500 passes with 20 ms sleeps give about 10 s. The main looper is idled before each check
        // so posted broadcasts run first. On timeout it returns false instead of throwing, so
        // callers wrap it in assertTrue when the outcome matters.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** An executor whose fixed-delay schedules take their times as milliseconds: time runs fast. */
    static final class FastExecutor extends ScheduledThreadPoolExecutor {
        FastExecutor() {
            super(1);
        }

        /**
         * Only the unit is replaced, so a fixed delay of 15 minutes runs as 15 ms. One-shot
         * schedule calls keep their own unit.
         */
        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay, long delay,
                                                         TimeUnit unit) {
            return super.scheduleWithFixedDelay(task, initialDelay, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Clears the static instances of the controller, the alarm manager and LocalBroadcastManager,
     * so receivers registered in one test never hear the next test's broadcasts. The backend
     * property set in SdkServiceTest is cleared as well.
     */
    static void resetSingletons() throws Exception {
        set(null, SdkController.class, "instance", null);
        set(null, WakeupAlarmManager.class, "instance", null);
        set(null, LocalBroadcastManager.class, "mInstance", null);
        SdkPreferences.reset();
        // The prefs field is cleared on the instance that reset leaves behind. This needs that
        // instance to be non-null, because set reads the target's class.
        Field instance = SdkPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        set(instance.get(null), "prefs", null);
        System.clearProperty("gallevo.sdk.backend");
    }

    /**
     * Uses the target's runtime class, so the field must be declared on that class itself;
     * getDeclaredField does not search superclasses.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> klass, String name, Object value) throws Exception {
        Field field = klass.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
