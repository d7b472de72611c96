/*
 * Tests how ApplicationValidityChecker schedules its recurring check and what a single run does to
 * the SDK. firstCheckInHours writes a last-success time into the default shared preferences. It
 * then hands scheduleDailyCheck an executor that only records the delays it receives, and converts
 * the initial delay to whole hours. The other two tests point the checker at an SdkKeyServer
 * through the gallevo.sdk.backend system property and check whether SdkController's instance
 * survives. SDK singletons are reset before and after every test.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.gallevo.sdk.core.SdkController;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.location.ApplicationValidityChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkKeyServer;

/** The daily validity check. */
@RunWith(RobolectricTestRunner.class)
public class ValidityCheckTest {
    private static final long HOUR = 3600 * 1000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting before as well as after each test also clears a controller left behind by a
        // test in another class.
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    /** Hours until the first check, when the last successful key check was the given time. */
    private long firstCheckInHours(Long lastAuthSuccess) {
        // One test calls this helper four times, so preferences are reset each time before the new
        // value is written.
        SdkPreferences.reset();
        // commit writes synchronously, so the value is in place before scheduleDailyCheck reads
        // it. Putting a null string removes the key, which is how the no-success case is set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(
                "gallevo_last_authentication_success",
                lastAuthSuccess == null ? null : lastAuthSuccess.toString()).commit();
        final long[] delays = new long[2];
        // Records the initial delay and the period in milliseconds instead of scheduling anything.
        // It returns null, so the check itself never runs here.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay,
                                                             long delay, TimeUnit unit) {
                delays[0] = unit.toMillis(initialDelay);
                delays[1] = unit.toMillis(delay);
                return null;
            }
        };
        ApplicationValidityChecker.scheduleDailyCheck(executor, SdkPreferences.getInstance(app),
                new ApplicationValidityChecker(app, null, "installation"));
        // Whatever the last success was, the period must always be a full day.
        assertEquals(24 * HOUR, delays[1]);
        long delay = delays[0];
        // Rounding to whole hours absorbs the milliseconds spent since now was read. A success 20
        // h ago gives 24 - 20 = 4 h; one 30 h ago gives 0; no success, or one 5 h in the future,
        // gives 24.
        return Math.round(delay / (double) HOUR);
    }

    @Test
    public void firstCheckIsADayAfterTheLastSuccess() {
        long now = System.currentTimeMillis();
        assertEquals(4, firstCheckInHours(now - 20 * HOUR));
        assertEquals(0, firstCheckInHours(now - 30 * HOUR));
        assertEquals(24, firstCheckInHours(null));
        assertEquals(24, firstCheckInHours(now + 5 * HOUR));
    }

    @Test
    public void refusedKeyTearsTheSdkDown() throws Exception {
        SdkKeyServer keyServer = SdkKeyServer.start();
        System.setProperty("gallevo.sdk.backend", keyServer.baseUrl());
        SdkController.getInstance(app);
        new ApplicationValidityChecker(app, new GallevoConfiguration("k", "driver-1"), "installation").run();
        // Polled with SdkTestSupport.await, because the teardown is not required to have finished
        // when run returns.
        assertTrue(SdkTestSupport.await(() -> SdkController.peekInstance() == null));
        keyServer.stop();
    }

    @Test
    public void unreachableServerKeepsTheSdk() throws Exception {
        SdkKeyServer keyServer = SdkKeyServer.start();
        System.setProperty("gallevo.sdk.backend", keyServer.baseUrl());
        // Stopped before the run, so the check finds nothing listening at the configured address.
        keyServer.stop();
        SdkController.getInstance(app);
        new ApplicationValidityChecker(app, new GallevoConfiguration("k", "driver-1"), "installation").run();
        ShadowLooper.idleMainLooper();
        // A teardown posted by the check runs on AsyncTask's serial executor: a task queued after
        // it ends once it has ended, and its callback is then in the main looper.
        FutureTask<Void> afterTeardown = new FutureTask<>(() -> { }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterTeardown);
        afterTeardown.get(10, TimeUnit.SECONDS);
        // Runs the callback that the finished serial task left in the main looper, so any teardown
        // posted by the check has already run before the assertion.
        ShadowLooper.idleMainLooper();
        assertNotNull(SdkController.peekInstance());
    }
}
