/*
 * Tests what DataPointDatabase does when it is reopened or shut down, and how LameDuckDatastore
 * empties another driver's database. Each test writes fixtures through one database instance,
 * flushes or shuts it down, then opens a new instance and waits for its background work before
 * checking row counts. All timestamps count from a start 100 hours before now. setUp stores an
 * authenticated configuration whose server message lists GPS as its only data type.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.data.Battery;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.LameDuckDatastore;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.thrift.ZDREventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import sdkserver.SqsServer;

/** Database cleanup and the lame-duck databases of other drivers. */
@RunWith(RobolectricTestRunner.class)
public class CleanupTest {
    private static final long HOUR = 3600 * 1000L;
    private Application app;
    private final long start = System.currentTimeMillis() - 100 * HOUR;
    /**
     * Shared by the reopened database and the lame-duck store, and stopped with shutdownNow in
     * tearDown.
     */
    private final ScheduledThreadPoolExecutor executor = new SdkTestSupport.FastExecutor();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Arrays.asList(ZDRDataType.GPS)));
    }

    @After
    public void tearDown() throws Exception {
        executor.shutdownNow();
        SdkTestSupport.resetSingletons();
    }

    /**
     * Sets the timestamp on the given point and returns the same object, so a fixture can be built
     * and dated in one expression.
     */
    private static <T extends DataPoint> T at(T point, long timestamp) {
        point.timestamp = timestamp;
        return point;
    }

    /**
     * Builds a valid trip of the given length; for 20 hours, timestampEnd = timestamp + 72,000,000
     * ms and driveTime = 72,000 s.
     */
    private static Trip trip(long timestamp, double hours) {
        Trip trip = at(new Trip(), timestamp);
        trip.timestampEnd = timestamp + (long) (hours * HOUR);
        trip.driveTime = hours * 3600;
        trip.isValid = true;
        return trip;
    }

    /**
     * Counts every stored row of one type over the whole time range.
     */
    private int count(DataPointDatabase database, Class<? extends DataPoint> klass) {
        return database.getDataPoints(klass, 0, Long.MAX_VALUE, -1).size();
    }

    @Test
    public void cleanupDeletesUploadedAndOldRowsAndKeepsThePartialTrip() throws Exception {
        DataPointDatabase database = new DataPointDatabase(app, new ScheduledThreadPoolExecutor(1),
                SdkTestSupport.DRIVER);
        // Two valid trips: 20 h of driving, then 12 h; the window holds the last 30 h of driving.
        database.saveTrip(trip(start, 20));
        database.saveTrip(trip(start + 30 * HOUR, 12));
        // The two trips together hold 32 h of driving, over the 30 h window. The asserts expect
        // the earlier trip to be removed along with the battery at +10 h inside it, while the
        // battery at +25 h stays.
        database.saveBattery(at(new Battery(), start + 10 * HOUR));
        database.saveBattery(at(new Battery(), start + 25 * HOUR));
        // Four GPS points at +50 h to +53 h are saved. With the watermark at +51 h, the points at
        // +50 h and +51 h count as uploaded and are deleted, leaving two, the first at +52 h.
        for (int i = 0; i < 4; i++) {
            database.saveGps(at(new GPS(), start + (50 + i) * HOUR));
        }
        // The partial trip, one millisecond before +52 h, must survive cleanup.
        database.savePartialTrip(new PartialTrip(at(new Trip(), start + 52 * HOUR - 1)));
        ClientSnapshot snapshot = database.getClientSnapshot();
        snapshot.gpsWatermark = start + 51 * HOUR;
        database.saveClientSnapshot(at(snapshot, System.currentTimeMillis()));
        database.flushIfNeeded(true);
        database.shutdown();

        // The new instance does its cleanup on the executor in the background, so the GPS count is
        // awaited before the other rows are checked.
        DataPointDatabase reopened = new DataPointDatabase(app, executor, SdkTestSupport.DRIVER);
        assertTrue(SdkTestSupport.await(() -> count(reopened, GPS.class) == 2));
        assertEquals(start + 52 * HOUR, reopened.getGpsPoints(0, Long.MAX_VALUE).get(0).timestamp);
        assertEquals(start + 25 * HOUR, reopened.getDataPoints(Battery.class, 0, Long.MAX_VALUE, -1).get(0).timestamp);
        assertEquals(1, count(reopened, Battery.class));
        assertEquals(1, count(reopened, PartialTrip.class));
        assertEquals(1, count(reopened, Trip.class));
        reopened.shutdown();
    }

    /**
     * One event has no type and the other is HardBrake. cancelFlush before shutdown must not lose
     * them: both read back, and the HardBrake one comes second.
     */
    @Test
    public void shutdownAfterCancelFlushWritesThePendingPointsAndAnEventWithoutTypeReadsBack() throws Exception {
        DataPointDatabase database = new DataPointDatabase(app, new ScheduledThreadPoolExecutor(1),
                SdkTestSupport.DRIVER);
        database.saveEvent(at(new Event(), start));
        Event braking = at(new Event(), start + 1000);
        braking.eventType = ZDREventType.HardBrake;
        database.saveEvent(braking);
        database.cancelFlush();
        database.shutdown();
        // After shutdown the underlying SQLite database must be closed.
        assertFalse(database.getDatabase().isOpen());

        DataPointDatabase reopened = new DataPointDatabase(app, new ScheduledThreadPoolExecutor(1),
                SdkTestSupport.DRIVER);
        List<Event> events = reopened.getEvents(0, Long.MAX_VALUE);
        assertEquals(2, events.size());
        assertEquals(ZDREventType.HardBrake, events.get(1).eventType);
        reopened.shutdown();
    }

    /**
     * Builds a database under another driver id holding a driver record and three GPS points. The
     * test then expects LameDuckDatastore to send it as one non-empty message on the queue and to
     * delete the database file.
     */
    @Test
    public void lameDuckDatabaseIsDrainedAndDeleted() throws Exception {
        String otherDriver = "zyxwvutsrqpo";
        DataPointDatabase other = new DataPointDatabase(app, new ScheduledThreadPoolExecutor(1), otherDriver);
        Driver driver = at(new Driver(), start);
        driver.applicationId = "app-1";
        driver.installationId = "installation";
        driver.userId = "driver-0";
        other.saveDriver(driver);
        for (int i = 0; i < 3; i++) {
            other.saveGps(at(new GPS(), start + i * 1000));
        }
        other.flushIfNeeded(true);
        other.shutdown();

        SqsServer sqs = SqsServer.start("queue-1");
        // The property points the SDK's queue client at the local SQS server, whose queue name
        // matches sdkKey.uploadId.
        System.setProperty("gallevo.sdk.sqs", sqs.endpoint());
        SdkKey sdkKey = new SdkKey();
        sdkKey.uploadId = "queue-1";
        // The store is not kept: creating it is enough for the drain to happen, and the await
        // watches for it through the app's database list.
        new LameDuckDatastore(app, sdkKey, executor, otherDriver, new BasicAWSCredentials("id", "secret"));
        assertTrue(SdkTestSupport.await(() -> !Arrays.asList(app.databaseList())
                .contains("com.gallevo.sdk.db." + otherDriver)));
        assertEquals(1, sqs.messages("queue-1").size());
        assertFalse(sqs.messages("queue-1").get(0).isEmpty());
        sqs.stop();
        // Cleared so the endpoint does not reach later tests in the same JVM.
        System.clearProperty("gallevo.sdk.sqs");
    }
}
