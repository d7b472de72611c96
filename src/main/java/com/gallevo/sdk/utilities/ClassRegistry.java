/*
 * Keeps two fixed lookups built at class load: TABLES, the data point classes that get a database
 * table, and TYPES, which pairs each upload data type with its class. The two do not cover the
 * same classes, so the lookups cross-check them: getDataPointClass and getDataTypes keep only
 * types whose class also has a table, while toDataType scans TYPES by class. toEventType
 * separately narrows internal drive event types to the public event types.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.AccidentSummary;
import com.gallevo.sdk.data.Battery;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Geofence;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The data point classes that have a table, and the upload data type of each class.
 */
public final class ClassRegistry {

    /** Classes stored in the database, one table each. */
    private static final List<Class<? extends DataPoint>> TABLES = Arrays.asList(
            Trip.class, PartialTrip.class, Event.class, Battery.class, Motion.class,
            AccidentMotion.class, GPS.class, Geofence.class, Driver.class, ClientSnapshot.class,
            RecognizedActivity.class, RawAccelerometer.class, AccidentRawAccelerometer.class,
            RawGravity.class, AccidentRawGravity.class, SdkLog.class, TripTrail.class);

    /**
     * EnumMap iterates its keys in the declaration order of ZDRDataType, which fixes the order
     * getDataTypes returns; each class appears once, so toDataType's reverse lookup has at most
     * one match.
     */
    private static final Map<ZDRDataType, Class<? extends DataPoint>> TYPES =
            new EnumMap<>(ZDRDataType.class);

    static {
        TYPES.put(ZDRDataType.Trip, Trip.class);
        TYPES.put(ZDRDataType.Event, Event.class);
        TYPES.put(ZDRDataType.Battery, Battery.class);
        TYPES.put(ZDRDataType.Motion, Motion.class);
        TYPES.put(ZDRDataType.GPS, GPS.class);
        TYPES.put(ZDRDataType.GeoFence, Geofence.class);
        TYPES.put(ZDRDataType.Driver, Driver.class);
        TYPES.put(ZDRDataType.ClientSnapshot, ClientSnapshot.class);
        TYPES.put(ZDRDataType.RecognizedActivity, RecognizedActivity.class);
        TYPES.put(ZDRDataType.AccidentMotion, AccidentMotion.class);
        TYPES.put(ZDRDataType.RawAccelerometer, RawAccelerometer.class);
        TYPES.put(ZDRDataType.RawGravity, RawGravity.class);
        TYPES.put(ZDRDataType.AccidentRawAccelerometer, AccidentRawAccelerometer.class);
        TYPES.put(ZDRDataType.AccidentRawGravity, AccidentRawGravity.class);
        TYPES.put(ZDRDataType.SdkLog, SdkLog.class);
        TYPES.put(ZDRDataType.TripSummary, TripSummary.class);
        TYPES.put(ZDRDataType.AccidentSummary, AccidentSummary.class);
    }

    /**
     * Returns a fresh copy, so callers may add to or remove from it without touching TABLES, which
     * as an Arrays.asList view is fixed in size.
     */
    public static ArrayList<Class> getDataPointClasses() {
        return new ArrayList<Class>(TABLES);
    }

    /** The upload type of a class, or null for a class that is not uploaded under its own type. */
    public static ZDRDataType toDataType(Class<?> klass) {
        // A linear scan over the few entries; a class with a table but no type, such as
        // PartialTrip or TripTrail, falls through to null.
        for (Map.Entry<ZDRDataType, Class<? extends DataPoint>> entry : TYPES.entrySet()) {
            if (entry.getValue() == klass) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The stored class of an upload type, or null when the type has no table. */
    public static Class<? extends DataPoint> getDataPointClass(ZDRDataType type) {
        // A type with a class but no table, such as TripSummary, and a type absent from TYPES both
        // yield null, the latter because TABLES.contains(null) is false.
        Class<? extends DataPoint> klass = TYPES.get(type);
        return TABLES.contains(klass) ? klass : null;
    }

    /** The upload types that have a table, in the order of their ids. */
    public static List<ZDRDataType> getDataTypes() {
        List<ZDRDataType> types = new ArrayList<>();
        // Each type is kept only if getDataPointClass finds a table for it, so TripSummary and
        // AccidentSummary are left out.
        for (ZDRDataType type : TYPES.keySet()) {
            if (getDataPointClass(type) != null) {
                types.add(type);
            }
        }
        return types;
    }

    /** The public type of a drive event, or null for events that are not reported. */
    public static GallevoEventType toEventType(ZDREventType type) {
        // The null check comes first because switching on a null enum throws NullPointerException.
        if (type == null) {
            return null;
        }
        switch (type) {
            case AggressiveAcceleration:
                return GallevoEventType.AGGRESSIVE_ACCELERATION;
            case HardBrake:
                return GallevoEventType.HARD_BRAKE;
            case OverSpeeding:
                return GallevoEventType.SPEEDING;
            case PhoneUse:
                return GallevoEventType.PHONE_USE;
            // Accident, NearAccident and MissingTripSection have no public counterpart and map to
            // null.
            default:
                return null;
        }
    }

    private ClassRegistry() {
    }
}
