/*
 * Stores SDK data points in a SQLite database per driver, with one table per registered DataPoint
 * class whose columns are that class's persisted fields. Save methods queue points in a pending
 * list, and addPoint calls flushIfNeeded, which swaps the list out once it holds more than 180
 * points (or when forced) and hands it to flushPoints. flushPoints inserts the whole batch in one
 * transaction using the INSERT statements that onOpen compiles. Queries first force a flush so
 * they see every queued point, then rebuild objects from cursor columns matched by field name.
 * Construction opens the database (creating or upgrading tables) and schedules a daily
 * DatabaseCleanup task; shutdown cancels it, flushes and closes.
 */
package com.gallevo.sdk.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.Battery;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.utilities.ClassRegistry;
import com.gallevo.sdk.utilities.DataPointFields;
import com.gallevo.sdk.utilities.SdkLogForwarder;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.SqliteUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DataPointDatabase extends SQLiteOpenHelper {
    // Threshold level to trigger a flush
    private static final int POINTS_THRESHOLD_SIZE = 180;

    /**
     * The database name is this prefix plus the driver id; toDbName builds it and fromDbName takes
     * it apart.
     */
    private static final String DB_NAME_PREFIX = "com.gallevo.sdk.db.";

    /**
     * Plain int constants for queryDataPoints' order argument; any value other than ASCENDING
     * sorts by timestamp descending.
     */
    public static final class SortOrder {
        public static final int ASCENDING = 1;
        public static final int DESCENDING = 2;
        private SortOrder() {}
    }

    /**
     * The compiled INSERT statement for each data point class.
     */
    private Map<Class<? extends DataPoint>, SQLiteStatement> statements = null;

    /**
     * Set by onOpen, which runs inside the constructor's getWritableDatabase call; flushPoints,
     * deleteDataPoints and prepareStatements use this field directly.
     */
    private SQLiteDatabase database;
    private String driverId;
    private Context context;
    /**
     * swapPendingPoints replaces this reference with a new list, so code holding the old reference
     * keeps a detached batch that later adds never reach.
     */
    private List<DataPoint> pendingPoints = Collections.synchronizedList(new ArrayList<DataPoint>());
    /**
     * Handle of the periodic cleanup task; cancelFlush sets it back to null.
     */
    private ScheduledFuture<?> flushFuture;

    public DataPointDatabase(Context context,
                             ScheduledExecutorService timeService,
                             String driverId) {
        // Version 20 matches the last step in onUpgrade (19 to 20), so raising this number needs a
        // new case there.
        super(context,
                toDbName(driverId),
                null,
                20);
        this.context = context;
        this.driverId = driverId;

        // Initialize or upgrade the DB
        getWritableDatabase();

        // The database is already open at this point, so the cleanup, first run 2 minutes from now
        // and then 1440 minutes (one day) after each run ends, finds tables and statements ready.
        flushFuture = timeService.scheduleWithFixedDelay(new DatabaseCleanup(this), 2,
                1440L, TimeUnit.MINUTES);
    }

    /**
     * Cancels the scheduled cleanup, writes the pending points and closes the database.
     */
    public final synchronized void shutdown() {
        // Cancelling first keeps cleanup from starting during teardown, and the forced flush must
        // come before close because flushPoints writes through the open database.
        cancelFlush();
        flushIfNeeded(true);
        close();
    }

    /**
     * For example, driver id "abc" gives "com.gallevo.sdk.db.abc".
     */
    static String toDbName(String driverName) {
        return DB_NAME_PREFIX + driverName;
    }

    /**
     * Returns an empty string unless the name has the prefix and exactly 12 characters after it;
     * prefix plus an 11-character suffix yields "".
     */
    public static String fromDbName(String dbName) {
        String driverName = "";
        if (dbName.startsWith(DB_NAME_PREFIX)) {
            String substring = dbName.substring(DB_NAME_PREFIX.length());
            // Only a 12-character suffix is accepted as a driver name
            if (12 == substring.length())
                driverName = substring;
        }
        return driverName;
    }

    public final void cancelFlush() {
        // A second call finds the field null and does nothing.
        if (flushFuture != null) {
            // do not interrupt a running task
            flushFuture.cancel(false);
            flushFuture = null;
        }
    }

    /**
     * Creates a table for every registered data point class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Each table has its own try block, so a failure for one class is only logged and the
        // remaining tables are still created.
        for (Class<? extends DataPoint> klass : ClassRegistry.getDataPointClasses()) {
            try {
                // The table name and columns come from the class's simple name and persisted
                // fields.
                String tableSql = createTableSql(klass);
                db.execSQL(tableSql);
            } catch (Exception e) {
                SdkLogger.debug(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Applies the schema changes step by step, starting from the old version.
     * If any step fails, all tables are dropped and created again.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case falls into the next, so a database at version 12 runs every step from 12→13
        // through 19→20; old versions below 9 match no case and are left as they are.
        try {
            switch (oldVersion) {
                case 9:
                    // Adds the course column to GPS, then continues into the version 10 step.
                    SqliteUtils.addColumnIfNotExists(db, GPS.class.getSimpleName(), "course", "INTEGER");
                case 10:
                    SdkLogger.debug("Upgrading DB from 10 to 11");
                    // The new AccidentMotion table is built from the current field list of that
                    // class.
                    db.execSQL(createTableSql(AccidentMotion.class));
                    String clientSnapshot = ClientSnapshot.class.getSimpleName();
                    // Each newly stored kind of point gets a watermark and max-saved-timestamp
                    // column pair on ClientSnapshot, here for AccidentMotion.
                    SqliteUtils.addColumnIfNotExists(db, clientSnapshot, "accidentMotionMaxSavedTimestamp", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, clientSnapshot, "accidentMotionWatermark", "INTEGER");
                    // fallthrough
                case 11:
                    SqliteUtils.addColumnIfNotExists(db, Driver.class.getSimpleName(), "deviceInfo", "TEXT");
                    // fallthrough
                case 12:
                    SdkLogger.debug("Upgrading DB from 12 to 13");
                    String motion = Motion.class.getSimpleName();
                    String accidentMotion = AccidentMotion.class.getSimpleName();
                    SqliteUtils.addColumnIfNotExists(db, motion, "proximity", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, accidentMotion, "proximity", "INTEGER");
                    // fallthrough
                case 13:
                    SdkLogger.debug("Upgrading DB from 13 to 14");
                    // Four new raw sensor tables, each followed below by its pair of
                    // ClientSnapshot columns.
                    db.execSQL(createTableSql(RawAccelerometer.class));
                    db.execSQL(createTableSql(AccidentRawAccelerometer.class));
                    db.execSQL(createTableSql(RawGravity.class));
                    db.execSQL(createTableSql(AccidentRawGravity.class));

                    String tableName = ClientSnapshot.class.getSimpleName();

                    SqliteUtils.addColumnIfNotExists(db, tableName, "rawGravityWatermark", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, tableName, "rawGravityMaxSavedTimestamp", "INTEGER");

                    SqliteUtils.addColumnIfNotExists(db, tableName, "accidentRawGravityWatermark", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, tableName, "accidentRawGravityMaxSavedTimestamp", "INTEGER");

                    SqliteUtils.addColumnIfNotExists(db, tableName, "rawAccelerometerWatermark", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, tableName, "rawAccelerometerMaxSavedTimestamp", "INTEGER");

                    SqliteUtils.addColumnIfNotExists(db, tableName, "accidentRawAccelerometerWatermark", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, tableName, "accidentRawAccelerometerMaxSavedTimestamp", "INTEGER");
                    // fallthrough
                case 14:
                    SdkLogger.debug("Upgrading DB from 14 to 15");
                    SqliteUtils.addColumnIfNotExists(db, Trip.class.getSimpleName(), "tripEndReason", "TEXT");
                    SqliteUtils.addColumnIfNotExists(db, PartialTrip.class.getSimpleName(), "tripEndReason", "TEXT");
                    // fallthrough
                case 15:
                    SdkLogger.debug("Upgrading DB from 15 to 16");
                    // Creates the SdkLog table that flushPoints and readDataPoints errors are
                    // forwarded into as log points.
                    db.execSQL(createTableSql(SdkLog.class));
                    String snapshot = ClientSnapshot.class.getSimpleName();
                    SqliteUtils.addColumnIfNotExists(db, snapshot, "sdkLogWatermark", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, snapshot, "sdkLogMaxSavedTimestamp", "INTEGER");
                    // fallthrough
                case 16:
                    SdkLogger.debug("Upgrading DB from 16 to 17");
                    SqliteUtils.addColumnIfNotExists(db, Trip.class.getSimpleName(), "maxSpeed", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, PartialTrip.class.getSimpleName(), "maxSpeed", "DOUBLE");
                    // fallthrough
                case 17:
                    SdkLogger.debug("Upgrading DB from 17 to 18");
                    String event = Event.class.getSimpleName();
                    SqliteUtils.addColumnIfNotExists(db, event, "severity", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, event, "eventDetectorId", "TEXT");
                    SqliteUtils.addColumnIfNotExists(db, event, "latitudeStart", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, event, "longitudeStart", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, event, "latitudeEnd", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, event, "longitudeEnd", "DOUBLE");

                    // The TripTrail table is new in version 18 and is created with its full field
                    // list.
                    db.execSQL(createTableSql(TripTrail.class));
                    // fallthrough
                case 18:
                    SdkLogger.debug("Upgrading DB from 18 to 19");
                    String defaultMotion = Motion.class.getSimpleName();
                    SqliteUtils.addColumnIfNotExists(db, defaultMotion, "quaternionX", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, defaultMotion, "quaternionY", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, defaultMotion, "quaternionZ", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, defaultMotion, "quaternionW", "DOUBLE");
                    String defaultAccidentMotion = AccidentMotion.class.getSimpleName();
                    SqliteUtils.addColumnIfNotExists(db, defaultAccidentMotion, "quaternionX", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, defaultAccidentMotion, "quaternionY", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, defaultAccidentMotion, "quaternionZ", "DOUBLE");
                    SqliteUtils.addColumnIfNotExists(db, defaultAccidentMotion, "quaternionW", "DOUBLE");
                    // fallthrough
                case 19:
                    SdkLogger.debug("Upgrading DB from 19 to 20");
                    String trip = Trip.class.getSimpleName();
                    String partialTrip = PartialTrip.class.getSimpleName();
                    SqliteUtils.addColumnIfNotExists(db, trip, "isValid", "INTEGER");
                    SqliteUtils.addColumnIfNotExists(db, partialTrip, "isValid", "INTEGER");
                    // The break comes only after the last step, so every path through the switch
                    // ends here or at default.
                    break;
                default:
            }
        } catch (Exception e) {
            // Any exception in a step skips the remaining steps; every registered table is then
            // dropped and created again, so existing rows are discarded.
            SdkLogger.debug(Log.getStackTraceString(e));
            // In case of error, drop the old table.
            for (Class<? extends DataPoint> klass : ClassRegistry.getDataPointClasses()) {
                try {
                    // Table names are simple class names, matching createTableSql, so each drop
                    // targets the table onCreate will rebuild.
                    String dropSql = "DROP TABLE IF EXISTS " + klass.getSimpleName();
                    db.execSQL(dropSql);
                } catch (Exception e1) {
                    SdkLogger.debug(Log.getStackTraceString(e1));
                }
            }
            // create new tables
            onCreate(db);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onOpen(SQLiteDatabase db) {
        // onOpen can run again for a new connection, so the stored handle and compiled statements
        // are replaced each time.
        SdkLogger.debug("DB is now open for " + driverId);
        this.database = db;
        // Clearing the map makes prepareStatements compile fresh statements against this db
        // instead of an older connection.
        statements = null;

        prepareStatements();
    }

    public final ArrayList<Event> getEvents(long startTime, long endTime) {
        // A limit of -1 means queryDataPoints adds no LIMIT clause.
        return getDataPoints(Event.class, startTime, endTime, -1);
    }

    public final ArrayList<GPS> getGpsPoints(long startTime, long endTime) {
        return getDataPoints(GPS.class, startTime, endTime, -1);
    }

    public final ArrayList<TripTrail> getTripTrails(long startTime, long endTime) {
        return getDataPoints(TripTrail.class, startTime, endTime, -1);
    }

    public final ArrayList<Motion> getMotions(long startTime, long endTime) {
        return getDataPoints(Motion.class, startTime, endTime, -1);
    }

    public final ArrayList<Trip> getTrips(long startTime, long endTime, int limit) {
        return getDataPoints(Trip.class, startTime, endTime, limit);
    }

    public final ArrayList<Trip> getValidTrips(long startTime, long endTime, int limit) {
        // The limit applies before filtering, so with limit 10 and 3 invalid trips among them only
        // 7 trips come back.
        ArrayList<Trip> trips = getDataPoints(Trip.class, startTime, endTime, limit);
        ArrayList<Trip> validTrips = new ArrayList<Trip>(trips.size());
        for (int i = 0; i < trips.size(); i++) {
            Trip trip = trips.get(i);
            if (trip.isValid) {
                validTrips.add(trip);
            }
        }
        return validTrips;
    }

    public final synchronized ClientSnapshot getClientSnapshot() {
        ClientSnapshot snapshot;
        // Reads all snapshots from time 0 up to now in ascending timestamp order.
        ArrayList<ClientSnapshot> snapshots = getDataPoints(ClientSnapshot.class, 0, new Date().getTime(), -1);
        if (snapshots.size() == 0) {
            // If no snapshot is found, create one
            snapshot = new ClientSnapshot();
            snapshot.timestamp = new Date().getTime();
            // The new snapshot has only its timestamp set; the forced flush stores it at once so
            // the next call finds it instead of creating another.
            addPoint(snapshot);
            flushIfNeeded(true);
        } else {
            // Snapshots are ordered by timestamp, return the latest one
            snapshot = snapshots.get(snapshots.size() - 1);
        }
        return snapshot;
    }

    public final void saveBattery(Battery battery) {
        addPoint(battery);
        // Logging comes after addPoint, so a flush that this point triggers has already run.
        SdkLogger.debug("Saving Battery Point: " + battery.batteryLevel + " @ " + battery.timestamp);
    }

    public final void saveClientSnapshot(ClientSnapshot clientSnapshot) {
        addPoint(clientSnapshot);
    }

    public final void saveDriver(Driver driver) {
        addPoint(driver);
    }

    public final void saveEvent(Event event) {
        addPoint(event);
    }

    public final void saveGps(GPS gps) {
        addPoint(gps);
        // Receivers get the point in the "kKeyNewPoint" extra; it may still be pending and not yet
        // in the database.
        broadcastPoint(gps, "kNotificationNewGPSPoint");
    }

    public final void saveTripTrail(TripTrail tripTrail) {
        SdkLogger.debug("Saving Trip Trail: %f,%f", tripTrail.latitude, tripTrail.longitude);
        addPoint(tripTrail);
    }

    public final void saveMotion(Motion motion) {
        addPoint(motion);
        broadcastPoint(motion, "kNotificationNewMotionPoint");
    }

    public final void saveAccidentRawAccelerometer(AccidentRawAccelerometer accidentRawAccelerometer) {
        addPoint(accidentRawAccelerometer);
    }

    public final void saveAccidentRawGravity(AccidentRawGravity accidentRawGravity) {
        addPoint(accidentRawGravity);
    }

    public final void saveSdkLog(SdkLog sdkLog) {
        addPoint(sdkLog);
    }

    public final void saveTrip(Trip trip) {
        SdkLogger.debug("Saving Trip: " + trip.timestamp + "." + trip.timestampEnd);
        addPoint(trip);
    }

    public final void savePartialTrip(PartialTrip partialTrip) {
        SdkLogger.debug("Saving Partial Trip: " + partialTrip.timestamp);
        addPoint(partialTrip);
    }

    public final void saveRecognizedActivity(RecognizedActivity recognizedActivity) {
        SdkLogger.debug("Saving recognized activity: " + recognizedActivity.timestamp + " - " + recognizedActivity.activity);
        addPoint(recognizedActivity);
    }

    /**
     * Writes the pending points when forced or when more than the threshold are pending.
     */
    public final synchronized void flushIfNeeded(boolean forced) {
        // An empty list returns without swapping, even when forced.
        if (pendingPoints.isEmpty()) {
            // do nothing
        } else if (forced || pendingPoints.size() > POINTS_THRESHOLD_SIZE) {
            // Swapping hands the current batch to flushPoints and lets new points go into a fresh
            // list.
            List<DataPoint> oldPoints = swapPendingPoints();

            flushPoints(oldPoints);
        }
    }

    /**
     * Synchronized with the flush methods, so a point is never added while a batch is being
     * swapped out.
     */
    private synchronized void addPoint(DataPoint dataPoint) {
        pendingPoints.add(dataPoint);
        flushIfNeeded(false);
    }

    private synchronized List<DataPoint> swapPendingPoints() {
        List<DataPoint> oldPoints = pendingPoints;
        pendingPoints = Collections.synchronizedList(new ArrayList<DataPoint>());
        return oldPoints;
    }

    /**
     * Ordering by name gives prepareStatements and flushPoints the same field order, which is what
     * makes the nth "?" match the nth bound value.
     */
    private static final class FieldNameComparator implements Comparator {
        @Override
        public final int compare(Object lhsO, Object rhsO) {
            Field lhs = (Field)lhsO;
            Field rhs = (Field)rhsO;

            return lhs.getName().compareTo(rhs.getName());
        }
    }

    private static Comparator<Field> compareMemberByName = new FieldNameComparator();

    /**
     * Inserts the points into the database in a single transaction.
     */
    private synchronized <T extends DataPoint> void flushPoints(List<T> points) {
        // An empty batch never opens a transaction.
        if (points.size() == 0) return;

        if (!database.isOpen()) {
            new IllegalStateException("DB is not open. Data is dropped.");
            SdkLogger.debug("DB is not open. flushDataPoints drops data.");
        }

        try {
            try {
                // All inserts share one transaction: if any insert throws,
                // setTransactionSuccessful is skipped, endTransaction rolls back the whole batch,
                // and the outer catch forwards the error; the swapped-out points are not queued
                // again.
                database.beginTransaction();

                for (T point : points) {
                    Class pointClass = point.getClass();
                    // Looked up by the point's exact runtime class, so only registered classes
                    // have a compiled statement.
                    SQLiteStatement statement = statements.get(pointClass);

                    // Iterate and update
                    int columnIndex = 0;
                    // The fields are fetched and sorted for every point so their order matches the
                    // column list compiled in prepareStatements.
                    Field[] persistedFields = DataPointFields.getPersistedFields(pointClass);
                    // Sort fields by name to ensure deterministic binding
                    Arrays.sort(persistedFields, compareMemberByName);

                    for (Field field : persistedFields) {
                        // Incremented before binding because SQLite parameter indexes start at 1.
                        columnIndex++;

                        field.setAccessible(true);

                        Class<?> fieldType = field.getType();

                        // Null values are handled first
                        Object fieldValue = field.get(point);
                        // Null is checked first, so a null String or enum binds NULL instead of
                        // reaching name() on null.
                        if (fieldValue == null) {
                            statement.bindNull(columnIndex);
                        }
                        // Check type of the field
                        else if (String.class.isAssignableFrom(fieldType)) {
                            String value = (String) field.get(point);
                            statement.bindString(columnIndex, value);
                        } else if (fieldType == int.class) {
                            statement.bindLong(columnIndex, field.getInt(point));
                        } else if (fieldType == long.class) {
                            statement.bindLong(columnIndex, field.getLong(point));
                        } else if (fieldType == boolean.class) {
                            // Booleans are stored as 1 or 0; readDataPoints reads any nonzero
                            // value back as true.
                            statement.bindLong(columnIndex, field.getBoolean(point) ? 1 : 0);
                        } else if (fieldType == double.class) {
                            statement.bindDouble(columnIndex, field.getDouble(point));
                        } else if (fieldType == float.class) {
                            // Floats are widened to double, matching the DOUBLE column type
                            // createTableSql declares.
                            statement.bindDouble(columnIndex, field.getFloat(point));
                        } else if (fieldType.isEnum()) {
                            // Enums are stored by constant name, and readDataPoints restores them
                            // with Enum.valueOf.
                            statement.bindString(columnIndex, ((Enum<?>) field.get(point)).name());
                        }
                    }

                    statement.executeInsert();
                    // Resets every parameter before the next point of the same class reuses this
                    // statement.
                    statement.clearBindings();
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            SdkLogger.debug(Log.getStackTraceString(e));
            // Log the error
            SdkLog sdkLog = SdkLog.newSdkLog(SdkLog.LogLevel.ERROR, e.getMessage(), getClass().getSimpleName(), "flushDataPoints");
            SdkLogForwarder.forwardSdkLog(sdkLog);
        }
    }

    private <T extends DataPoint> void broadcastPoint(T object, String intentName) {
        Bundle bundle = new Bundle();
        // The point is put as a Parcelable so local receivers in the same process get it in the
        // intent extras.
        bundle.putParcelable("kKeyNewPoint", object);
        Intent pointIntent = new Intent(intentName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(pointIntent.putExtras(bundle));
    }

    public final synchronized <T extends DataPoint> ArrayList<T> getDataPoints(Class<T> klass, long startTime,
                                                                               long endTime, int limit) {
        return queryDataPoints(klass, startTime, endTime, limit, SortOrder.ASCENDING);
    }

    public final synchronized <T extends DataPoint> ArrayList<T> queryDataPoints(Class<T> klass, long startTime,
                                                                                 long endTime, int limit, int order /*ascending or descending*/) {
        ArrayList<T> ret;

        // Forcing a flush first makes the query include points saved but not yet written.
        if (!pendingPoints.isEmpty()) flushIfNeeded(true);

        SQLiteDatabase db = getReadableDatabase();
        if (!db.isOpen()) {
            new IllegalStateException("DB is not open. GetDataPoints fails");
            SdkLogger.debug("DB is not open. GetDataPoints returns.");
            ret = new ArrayList<T>();
        } else {
            // BETWEEN is inclusive at both ends: startTime 1000 and endTime 2000 give "timestamp
            // BETWEEN 1000 AND 2000", and a negative limit passes null so every matching row is
            // returned.
            Cursor cursor = db.query(klass.getSimpleName(),
                    null,
                    " timestamp BETWEEN " + startTime + " AND " + endTime + " ",
                    null, null, null,
                    order == SortOrder.ASCENDING ? " timestamp ASC " : " timestamp DESC ",
                    limit < 0 ? null : String.valueOf(limit));

            // The cursor is closed after reading; readDataPoints catches its own exceptions, so
            // this line is reached even when reading stops early.
            ret = readDataPoints(klass, cursor);
            cursor.close();
        }

        return ret;
    }

    @SuppressWarnings("unchecked")
    private <T extends DataPoint> ArrayList<T> readDataPoints(Class<T> klass, Cursor cursor) {
        ArrayList<T> dataPointList = new ArrayList<T>();

        try {
            // Columns are found by field name here, so field order does not matter on reading,
            // unlike binding on insert.
            Field[] fields = DataPointFields.getPersistedFields(klass);
            // On an empty cursor isAfterLast is true right away and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Needs a no-argument constructor the caller can reach; otherwise the exception
                // lands in the catch below.
                T newPoint = klass.newInstance();
                for (Field field : fields) {
                    Class<?> fieldType = field.getType();
                    String fieldName = field.getName();

                    if (String.class.isAssignableFrom(fieldType)) {
                        field.set(newPoint, cursor.getString(cursor.getColumnIndex(fieldName)));
                    } else if (fieldType == int.class) {
                        field.set(newPoint, cursor.getInt(cursor.getColumnIndex(fieldName)));
                    } else if (fieldType == long.class) {
                        field.set(newPoint, cursor.getLong(cursor.getColumnIndex(fieldName)));
                    } else if (fieldType == boolean.class) {
                        field.set(newPoint, cursor.getInt(cursor.getColumnIndex(fieldName)) != 0);
                    } else if (fieldType == double.class) {
                        field.set(newPoint, cursor.getDouble(cursor.getColumnIndex(fieldName)));
                    } else if (fieldType == float.class) {
                        field.set(newPoint, cursor.getFloat(cursor.getColumnIndex(fieldName)));
                    } else if (fieldType.isEnum()) {
                        // A NULL stored for an enum field reads back as null.
                        String name = cursor.getString(cursor.getColumnIndex(fieldName));
                        // Enum.valueOf throws for a stored name that no constant has, which ends
                        // reading through the catch below.
                        field.set(newPoint, name == null ? null : Enum.valueOf((Class) field.getType(), name));
                    }
                }

                dataPointList.add(newPoint);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            SdkLogger.debug(Log.getStackTraceString(e));
            // Log the error
            SdkLog sdkLog = SdkLog.newSdkLog(SdkLog.LogLevel.ERROR, e.getMessage(), getClass().getSimpleName(), "getDataPointListFromCursor");
            SdkLogForwarder.forwardSdkLog(sdkLog);
        }

        return dataPointList;
    }

    /**
     * Deletes rows with timestamps from 0 to endTimestamp in repeated passes until a pass removes
     * nothing, with a limit of 0 or more capping each pass; each pass holds the lock only for its
     * own transaction, so flushes and queries can run between passes.
     */
    public final void deleteDataPoints(Class<?> klass, long endTimestamp, int limit) {
        // Prepare delete statement
        SQLiteDatabase db = database;
        String tableName = klass.getSimpleName();
        // For GPS, endTimestamp 5000 and limit 100 this gives "DELETE FROM GPS WHERE timestamp IN
        // (SELECT timestamp FROM GPS where timestamp between 0 AND 5000 ORDER BY timestamp LIMIT
        // 100)"; rows are matched by timestamp, so all rows sharing a selected timestamp go
        // together.
        String stmtFormat = "DELETE FROM %s WHERE timestamp IN (" +
                "SELECT timestamp FROM %s where timestamp between %d AND %d ORDER BY timestamp %s)";
        long startTimestamp = 0;
        String sql = String.format(stmtFormat, tableName, tableName, startTimestamp, endTimestamp,
                limit >= 0 ? "LIMIT " + limit : "");

        // Run delete until there is nothing to delete.
        long rowsDeleted = 0;
        do {
            synchronized (this) {
                try {
                    db.beginTransaction();
                    try {
                        db.execSQL(sql);

                        // changes() counts the rows changed by the most recent statement on this
                        // connection, so it is read right after the DELETE inside the same
                        // transaction.
                        String countLastDelete = "SELECT changes() AS affected_row_count";

                        Cursor cursor = db.rawQuery(countLastDelete, null);
                        cursor.moveToFirst();
                        rowsDeleted = cursor.getLong(cursor.getColumnIndex("affected_row_count"));
                        cursor.close();

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (SQLException e) {
                    SdkLog sdkLog = SdkLog.newSdkLog(SdkLog.LogLevel.ERROR, e.getMessage(), getClass().getSimpleName(), "deleteDataPoints");
                    SdkLogForwarder.forwardSdkLog(sdkLog);
                    return;
                }
            }

            SdkLogger.debug("Number of rows deleted from " + tableName + ":" + rowsDeleted);
        } while (rowsDeleted > 0);
    }

    /**
     * Builds the CREATE TABLE statement for the given data point class.
     */
    private static String createTableSql(Class<? extends DataPoint> klass) {
        // Fields are not sorted here; column order in the table does not matter because every
        // INSERT names its columns.
        Field[] fields = DataPointFields.getPersistedFields(klass);
        StringBuilder builder = new StringBuilder();
        String tableName = klass.getSimpleName();

        // Plain CREATE TABLE: if the table already exists execSQL throws, which onCreate only logs
        // and which in onUpgrade sends control to the drop-and-recreate path.
        builder.append("CREATE TABLE ").append(tableName).append(" (");

        boolean first = true;
        for (Field field : fields) {
            if (!first) builder.append(", ");

            Class<?> fieldType = field.getType();
            builder
                    .append(field.getName())
                    .append(" ");

            if (String.class.isAssignableFrom(fieldType)) {
                builder.append("TEXT");
            } else if (fieldType == int.class || fieldType == long.class || fieldType == boolean.class) {
                builder.append("INTEGER");
            } else if (fieldType == double.class || fieldType == float.class) {
                builder.append("DOUBLE");
            } else if (fieldType.isEnum()) {
                builder.append("TEXT");
            } else {
                // The column is still declared, just with no type, which SQLite accepts.
                SdkLogger.debug("Unknown field type found in Class " + klass.getName());
            }

            first = false;
        }

        builder.append(");");

        return builder.toString();
    }

    /**
     * Compile the INSERT statements for each DataPoint type / Model Class, if need be.
     */
    @SuppressWarnings("unchecked")
    private void prepareStatements() {
        // Statements are compiled against the database just opened (onOpen clears them), and are
        // reused for every later flush.
        if (statements == null) {
            // One compiled statement per registered class, kept until the next onOpen clears the
            // map.
            statements = new HashMap<Class<? extends DataPoint>, SQLiteStatement>();

            // Iterate over all registered Classes
            for (Class<? extends DataPoint> klass : ClassRegistry.getDataPointClasses()) {
                Field[] fields = DataPointFields.getPersistedFields(klass);
                // Sort fields by name to ensure deterministic binding
                Arrays.sort(fields, compareMemberByName);

                StringBuilder builder = new StringBuilder();
                StringBuilder builderAttributes = new StringBuilder();
                String tableName = klass.getSimpleName();

                // For a class X with fields b and a this builds "INSERT INTO X(a, b) VALUES (?,
                // ?);" because fields were sorted by name above.
                builder.append("INSERT INTO ").append(tableName).append("(");
                builderAttributes.append(" VALUES (");

                boolean first = true;
                for (Field field : fields) {
                    if (!first) {
                        builder.append(", ");
                        builderAttributes.append(", ");
                    }

                    builder.append(field.getName());
                    builderAttributes.append("?");

                    first = false;
                }

                builder.append(")").append(builderAttributes).append(");");

                // Compiling needs the table to exist, so this relies on onCreate or onUpgrade
                // having already run for this connection.
                SQLiteStatement statement = database.compileStatement(builder.toString());
                statements.put(klass, statement);
            }
        }
    }

    /**
     * Returns the underlying database object managed by this class.
     */
    public final SQLiteDatabase getDatabase() {
        // Non-null after construction, since the constructor's getWritableDatabase call runs
        // onOpen, which sets it.
        return database;
    }
}
