/*
 * Checks what the upload scheduler sends to a local SQS server and how the per-type watermarks in
 * the client snapshot move. setUp starts the server with queue-1, points the SDK at it through a
 * system property and stores a configuration that enables only GPS uploads. start then builds the
 * SDK with an uploader to a chosen queue and saves three GPS and three battery points. decode
 * reverses the sender's encoding layer by layer: Base64, a binary Thrift message, a gzipped
 * payload and a little-endian document. Its data_points list is compared with each point's own
 * upload map.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.data.Battery;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.accident.AccidentDetector;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.ServerMessage;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.thrift.ThriftUploadMessage;
import com.gallevo.sdk.thrift.ZDRClientType;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.upload.SqsUploader;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import sdkserver.SqsServer;

/** Upload of the stored points to the queue, decoded as the server decodes it. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private Application app;
    private SqsServer sqs;
    private SdkTestSupport sdk;
    /**
     * One hour back; every point timestamp below is an offset from it.
     */
    private final long start = System.currentTimeMillis() - 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        sqs = SqsServer.start("queue-1");
        // The property is cleared in tearDown so that later tests do not send to a stopped server.
        System.setProperty("gallevo.sdk.sqs", sqs.endpoint());
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"),
                SdkTestSupport.serverMessage(Arrays.asList(ZDRDataType.GPS)));
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        sqs.stop();
        System.clearProperty("gallevo.sdk.sqs");
        SdkTestSupport.resetSingletons();
    }

    /**
     * Saves three points of each type at start, start + 1000 and start + 2000, so a full GPS
     * upload moves the GPS watermark to start + 2000. The flush forces buffered points into the
     * database before any upload reads them.
     */
    private void start(String queue) {
        sdk = new SdkTestSupport(app, GallevoDriveDetectionMode.AUTO_OFF, new SqsUploader("app-1",
                SdkTestSupport.DRIVER, "driver-1", queue, new BasicAWSCredentials("id", "secret")));
        for (int i = 0; i < 3; i++) {
            GPS gps = new GPS();
            gps.timestamp = start + i * 1000;
            gps.latitude = 37.0 + i / 1000.0;
            gps.longitude = -122.0;
            gps.rawSpeed = 10 + i;
            gps.horizontalAccuracy = 5;
            sdk.database.saveGps(gps);
            Battery battery = new Battery();
            battery.timestamp = start + i * 1000;
            battery.batteryLevel = 90 - i;
            sdk.database.saveBattery(battery);
        }
        sdk.database.flushIfNeeded(true);
    }

    /** The thrift message, and the data points in its gzipped payload, of a queue message. */
    private static List<Object> decode(String body, ThriftUploadMessage message) throws Exception {
        // The body is Base64 of a Thrift binary-protocol message. deserialize fills the passed
        // message in place, which is how callers read its header fields.
        new TDeserializer(new TBinaryProtocol.Factory()).deserialize(message, Base64.decode(body, Base64.DEFAULT));
        // The payload buffer may be a slice of a larger array. The gzip stream therefore starts at
        // arrayOffset plus position and spans the remaining bytes.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(message.payload.array(),
                message.payload.arrayOffset() + message.payload.position(), message.payload.remaining()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        Map<String, Object> document = readDocument(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
        return (List<Object>) document.get("data_points");
    }

    /**
     * Reads one document: a four-byte total length, which is skipped, then elements until a zero
     * type byte. Each element is a type byte, a zero-terminated key and a value. Nested documents
     * and arrays recurse on the same buffer, so after they return the position sits just past the
     * inner document.
     */
    private static Map<String, Object> readDocument(ByteBuffer in) {
        Map<String, Object> document = new HashMap<>();
        in.getInt();
        for (byte type = in.get(); type != 0; type = in.get()) {
            StringBuilder key = new StringBuilder();
            for (byte c = in.get(); c != 0; c = in.get()) {
                key.append((char) c);
            }
            Object value;
            switch (type) {
                case 0x01: value = in.getDouble(); break;
                case 0x02:
                    // A string's length prefix counts its trailing zero byte, so length − 1 bytes
                    // are read and the zero is skipped.
                    byte[] text = new byte[in.getInt() - 1];
                    in.get(text);
                    in.get();
                    value = new String(text, StandardCharsets.UTF_8);
                    break;
                case 0x03: value = readDocument(in); break;
                // An array is stored as a document keyed by index. A TreeMap orders those keys
                // before the values are taken.
                case 0x04: value = new ArrayList<>(new java.util.TreeMap<>(readDocument(in)).values()); break;
                case 0x08: value = in.get() != 0; break;
                case 0x10: value = in.getInt(); break;
                case 0x12: value = in.getLong(); break;
                default: value = null;
            }
            document.put(key.toString(), value);
        }
        return document;
    }

    /** The data points of the first message of the type that the queue received, or null. */
    private List<Object> pointsOf(ZDRDataType type) {
        // Checked exceptions are rethrown as AssertionError so the method can run inside an await
        // lambda, which cannot throw them.
        try {
            for (String body : sqs.messages("queue-1")) {
                ThriftUploadMessage message = new ThriftUploadMessage();
                List<Object> points = decode(body, message);
                if (message.dataType == type) {
                    return points;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Expected lists are built with the same asMapForUpload the sender uses, so the comparison
     * matches field by field.
     */
    private static List<Map<String, Object>> uploadMaps(List<? extends DataPoint> points) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DataPoint point : points) {
            maps.add(point.asMapForUpload());
        }
        return maps;
    }

    /**
     * Only GPS is enabled, so exactly one message is sent. Its watermark moves to the last GPS
     * time, start + 2000, while the battery watermark stays 0 because no battery points were sent.
     */
    @Test
    public void enabledTypesAreSentAndTheirWatermarksAdvance() throws Exception {
        start("queue-1");
        sdk.uploadScheduler.scheduleUpload();
        assertTrue(SdkTestSupport.await(() -> sdk.database.getClientSnapshot().gpsWatermark == start + 2000));

        List<String> messages = sqs.messages("queue-1");
        assertEquals(1, messages.size());
        ThriftUploadMessage message = new ThriftUploadMessage();
        List<Object> points = decode(messages.get(0), message);
        assertEquals(ZDRDataType.GPS, message.dataType);
        assertEquals(SdkTestSupport.DRIVER, message.driverId);
        assertEquals("app-1", message.applicationId);
        assertEquals("driver-1", message.userId);
        assertEquals(ZDRClientType.android, message.clientType);
        assertEquals(2, message.version);
        assertEquals(uploadMaps(sdk.database.getGpsPoints(0, Long.MAX_VALUE)), points);
        assertEquals(0, sdk.database.getClientSnapshot().batteryWatermark);
    }

    /**
     * A debug timestamp of start + 1000 also sends the types that are not enabled, up to that
     * time. Battery points at start and start + 1000 arrive in the first of two messages, and the
     * battery watermark moves to start + 1000.
     */
    @Test
    public void debugUploadSendsTheOtherTypesUpToItsTime() throws Exception {
        start("queue-1");
        SdkPreferences.getInstance(app).setDebugTimestamp(start + 1000);
        sdk.uploadScheduler.scheduleUpload();
        assertTrue(SdkTestSupport.await(() -> sqs.messages("queue-1").size() == 2));
        ThriftUploadMessage message = new ThriftUploadMessage();
        List<Object> points = decode(sqs.messages("queue-1").get(0), message);
        assertEquals(ZDRDataType.Battery, message.dataType);
        assertEquals(uploadMaps(sdk.database.getDataPoints(Battery.class, 0, start + 1000, -1)), points);
        assertTrue(SdkTestSupport.await(() -> sdk.database.getClientSnapshot().batteryWatermark == start + 1000));
    }

    /**
     * Cellular uploads are restricted and summary-only is set, with Trip enabled along with GPS.
     */
    @Test
    public void onCellularOnlyAPendingValidTripIsUploaded() throws Exception {
        ServerMessage message = SdkTestSupport.serverMessage(Arrays.asList(ZDRDataType.GPS, ZDRDataType.Trip));
        message.settings.setRestrictCellularUploads(true).setSummaryOnly(true);
        SdkTestSupport.storeAuthenticated(app, new GallevoConfiguration("k", "driver-1"), message);
        // The WiFi radio is on but not connected: the active network is the cellular one.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        start("queue-1");
        // The periodic upload runs a second after the scheduler starts.
        sdk.executor.schedule(() -> { }, 1500, TimeUnit.MILLISECONDS).get();
        assertTrue(sqs.messages("queue-1").isEmpty());

        Trip trip = new Trip();
        trip.timestamp = start;
        trip.timestampEnd = start + 2000;
        trip.isValid = true;
        sdk.database.saveTrip(trip);
        // A new scheduler over the same executor and database schedules its own periodic upload.
        // When it runs, the valid trip goes out as a summary flagged summary_only, leaving two
        // messages in the queue.
        new UploadScheduler(app, new SqsUploader("app-1", SdkTestSupport.DRIVER, "driver-1", "queue-1",
                new BasicAWSCredentials("id", "secret")), sdk.executor, SdkTestSupport.DRIVER, sdk.database);
        sdk.executor.schedule(() -> { }, 1500, TimeUnit.MILLISECONDS).get();
        ThriftUploadMessage summary = new ThriftUploadMessage();
        Map<String, Object> uploaded = (Map<String, Object>) decode(sqs.messages("queue-1").get(0), summary).get(0);
        assertEquals(ZDRDataType.TripSummary, summary.dataType);
        assertEquals(start, ((Map<String, Object>) uploaded.get("trip")).get("timestamp"));
        assertEquals(Boolean.TRUE, uploaded.get("summary_only"));
        assertEquals(2, sqs.messages("queue-1").size());
    }

    /**
     * An accident during a drive uploads an AccidentSummary without waiting for the periodic
     * upload. The summary carries the trip from start and the accident event, and the upload sets
     * a debug timestamp.
     */
    @Test
    public void anAccidentUploadsTheTripSoFarAtOnce() throws Exception {
        start("queue-1");
        sdk.tripManager.startDrive(null, start);
        // The third fix, at start + 2000, is the last one saved; the accident is built at start +
        // 2500.
        GPS last = sdk.database.getGpsPoints(0, Long.MAX_VALUE).get(2);
        AccidentInfo info = AccidentDetector.buildAccidentInfo(start + 2500, last,
                GallevoAccidentConfidence.HIGH, start, SdkPreferences.getInstance(app));
        new AccidentDetector(app, sdk.database, LocalBroadcastManager.getInstance(app), new JSONObject(), start)
                .onAccidentDetected(AccidentDetector.createAccidentRecord("{}", info,
                        new HashMap<String, Double>(), 20.0, last, "impact"), ZDREventType.Accident);
        assertTrue(SdkTestSupport.await(() -> pointsOf(ZDRDataType.AccidentSummary) != null));

        Map<String, Object> summary = (Map<String, Object>) pointsOf(ZDRDataType.AccidentSummary).get(0);
        assertEquals(start, ((Map<String, Object>) summary.get("trip")).get("timestamp"));
        assertEquals(ZDREventType.Accident.name(), ((Map<String, Object>) ((List<Object>) summary.get("events")).get(0)).get("eventType"));
        assertTrue(SdkPreferences.getInstance(app).getDebugTimestamp() != null);
        sdk.tripManager.stopDrive("ManualStop");
    }

    /**
     * The queue name does not exist on the server, so the send fails. The GPS watermark stays 0
     * and no message reaches queue-1.
     */
    @Test
    public void aRefusedSendKeepsTheWatermark() throws Exception {
        start("no-such-queue");
        sdk.uploadScheduler.scheduleUpload();
        // The executor runs one task at a time, in order: this one runs after the upload.
        sdk.executor.submit(() -> { }).get();
        assertEquals(0, sdk.database.getClientSnapshot().gpsWatermark);
        assertTrue(sqs.messages("queue-1").isEmpty());
    }
}
