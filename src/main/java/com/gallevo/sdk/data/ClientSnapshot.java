/*
 * Keeps two longs for each of fourteen upload data types, an upload watermark and a largest saved
 * timestamp, on top of the inherited timestamp. Callers read and write these pairs through four
 * switch-based accessors keyed by ZDRDataType rather than by field name. Trip and TripSummary map
 * to the same pair, so writing through either changes what the other reads. A type with no case
 * reads as 0, and writes to it change nothing. Adding a type therefore means a new field pair plus
 * a case in each accessor, otherwise its values are silently lost.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.ZDRDataType;

public class ClientSnapshot extends DataPoint {

    /**
     * Watermark fields are reached in this class through getUploadWatermark and
     * setUploadWatermark, and MaxSavedTimestamp fields through getMaxSavedTimestamp and
     * setMaxSavedTimestamp. All of them are public, so other code can also assign them directly.
     */
    public long batteryMaxSavedTimestamp, batteryWatermark;
    public long driverMaxSavedTimestamp, driverWatermark;
    public long eventMaxSavedTimestamp, eventWatermark;
    public long geofenceMaxSavedTimestamp, geofenceWatermark;
    public long gpsMaxSavedTimestamp, gpsWatermark;
    public long motionMaxSavedTimestamp, motionWatermark;
    public long accidentMotionMaxSavedTimestamp, accidentMotionWatermark;
    /**
     * This pair backs both ZDRDataType.Trip and ZDRDataType.TripSummary.
     */
    public long tripMaxSavedTimestamp, tripWatermark;
    public long recognizedActivityMaxSavedTimestamp, recognizedActivityWatermark;
    public long rawGravityMaxSavedTimestamp, rawGravityWatermark;
    public long accidentRawGravityMaxSavedTimestamp, accidentRawGravityWatermark;
    public long rawAccelerometerMaxSavedTimestamp, rawAccelerometerWatermark;
    public long accidentRawAccelerometerMaxSavedTimestamp, accidentRawAccelerometerWatermark;
    public long sdkLogMaxSavedTimestamp, sdkLogWatermark;

    /**
     * Returns the watermark field for dataType; for example, TripSummary falls through to the Trip
     * case and returns tripWatermark. A type with no case keeps the initial 0, which a caller
     * cannot tell apart from a stored watermark of 0. A null dataType throws NullPointerException,
     * because a switch on an enum dereferences it.
     */
    public long getUploadWatermark(ZDRDataType dataType) {
        long watermark = 0;
        switch (dataType) {
            case Battery: watermark = batteryWatermark; break;
            case Driver: watermark = driverWatermark; break;
            case Event: watermark = eventWatermark; break;
            case GeoFence: watermark = geofenceWatermark; break;
            case GPS: watermark = gpsWatermark; break;
            case Motion: watermark = motionWatermark; break;
            case AccidentMotion: watermark = accidentMotionWatermark; break;
            // Empty case falls through, so both enum values read the same field.
            case Trip:
            case TripSummary: watermark = tripWatermark; break;
            case RecognizedActivity: watermark = recognizedActivityWatermark; break;
            case RawAccelerometer: watermark = rawAccelerometerWatermark; break;
            case AccidentRawAccelerometer: watermark = accidentRawAccelerometerWatermark; break;
            case RawGravity: watermark = rawGravityWatermark; break;
            case AccidentRawGravity: watermark = accidentRawGravityWatermark; break;
            case SdkLog: watermark = sdkLogWatermark; break;
            default: new StringBuilder("Watermark requested for data type ").append(dataType.name())
                        .append(" without adding corresponding property");
        }
        return watermark;
    }

    /**
     * Overwrites the field for dataType with no ordering check, so a smaller value replaces a
     * larger one. Setting Trip or TripSummary updates the one shared tripWatermark. A type with no
     * case leaves every field unchanged.
     */
    public void setUploadWatermark(ZDRDataType dataType, long watermark) {
        switch (dataType) {
            case Battery: batteryWatermark = watermark; break;
            case Driver: driverWatermark = watermark; break;
            case Event: eventWatermark = watermark; break;
            case GeoFence: geofenceWatermark = watermark; break;
            case GPS: gpsWatermark = watermark; break;
            case Motion: motionWatermark = watermark; break;
            case AccidentMotion: accidentMotionWatermark = watermark; break;
            case Trip:
            case TripSummary: tripWatermark = watermark; break;
            case RecognizedActivity: recognizedActivityWatermark = watermark; break;
            case RawAccelerometer: rawAccelerometerWatermark = watermark; break;
            case AccidentRawAccelerometer: accidentRawAccelerometerWatermark = watermark; break;
            case RawGravity: rawGravityWatermark = watermark; break;
            case AccidentRawGravity: accidentRawGravityWatermark = watermark; break;
            case SdkLog: sdkLogWatermark = watermark; break;
            default: new StringBuilder("Tried to update watermark for data type ").append(dataType.name())
                    .append(" without adding corresponding property");
        }
    }

    /**
     * Same mapping as setUploadWatermark but for the max-saved-timestamp fields; TripSummary and
     * Trip both write tripMaxSavedTimestamp, and an unmapped type writes nothing.
     */
    public void setMaxSavedTimestamp(ZDRDataType dataType, long timestamp) {
        switch (dataType) {
            case Battery:
                batteryMaxSavedTimestamp = timestamp;
                break;
            case Driver:
                driverMaxSavedTimestamp = timestamp;
                break;
            case Event:
                eventMaxSavedTimestamp = timestamp;
                break;
            case GeoFence:
                geofenceMaxSavedTimestamp = timestamp;
                break;
            case GPS:
                gpsMaxSavedTimestamp = timestamp;
                break;
            case Motion:
                motionMaxSavedTimestamp = timestamp;
                break;
            case AccidentMotion:
                accidentMotionMaxSavedTimestamp = timestamp;
                break;
            case Trip:
            case TripSummary:
                tripMaxSavedTimestamp = timestamp;
                break;
            case RecognizedActivity:
                recognizedActivityMaxSavedTimestamp = timestamp;
                break;
            case RawAccelerometer:
                rawAccelerometerMaxSavedTimestamp = timestamp;
                break;
            case AccidentRawAccelerometer:
                accidentRawAccelerometerMaxSavedTimestamp = timestamp;
                break;
            case RawGravity:
                rawGravityMaxSavedTimestamp = timestamp;
                break;
            case AccidentRawGravity:
                accidentRawGravityMaxSavedTimestamp = timestamp;
                break;
            case SdkLog:
                sdkLogMaxSavedTimestamp = timestamp;
                break;
            default:
                new StringBuilder("Tried to update max timestamp for data type ").append(dataType.name())
                        .append(" without adding corresponding property");
        }
    }

    /**
     * Mirror of setMaxSavedTimestamp: returns the matching field, the shared trip field for Trip
     * and TripSummary, or 0 for an unmapped type.
     */
    public long getMaxSavedTimestamp(ZDRDataType dataType) {
        long timestamp = 0;
        switch (dataType) {
            case Battery: timestamp = batteryMaxSavedTimestamp; break;
            case Driver: timestamp = driverMaxSavedTimestamp; break;
            case Event: timestamp = eventMaxSavedTimestamp; break;
            case GeoFence: timestamp = geofenceMaxSavedTimestamp; break;
            case GPS: timestamp = gpsMaxSavedTimestamp; break;
            case Motion: timestamp = motionMaxSavedTimestamp; break;
            case AccidentMotion: timestamp = accidentMotionMaxSavedTimestamp; break;
            case Trip:
            case TripSummary: timestamp = tripMaxSavedTimestamp; break;
            case RecognizedActivity: timestamp = recognizedActivityMaxSavedTimestamp; break;
            case RawAccelerometer: timestamp = rawAccelerometerMaxSavedTimestamp; break;
            case AccidentRawAccelerometer: timestamp = accidentRawAccelerometerMaxSavedTimestamp; break;
            case RawGravity: timestamp = rawGravityMaxSavedTimestamp; break;
            case AccidentRawGravity: timestamp = accidentRawGravityMaxSavedTimestamp; break;
            case SdkLog: timestamp = sdkLogMaxSavedTimestamp; break;
            default: new StringBuilder("Tried to update max Timestampfor data type ").append(dataType.name())
                    .append(" without adding corresponding property");
        }
        return timestamp;
    }

    /**
     * Every long field starts at Java's default of 0, so each getter returns 0 until a setter or
     * direct assignment runs.
     */
    public ClientSnapshot() {
    }

    /**
     * Fixed estimate that does not change with the field values, unlike Driver, whose size grows
     * with its content.
     */
    @Override
    public int uploadSizeBytes() {
        return 216;
    }

    /**
     * Requires a ClientSnapshot, lets DataPoint compare the timestamp, then requires every
     * watermark and max-saved-timestamp pair to match.
     */
    @Override
    public boolean equals(Object other) {
        if (!( other instanceof ClientSnapshot)) {
            return false;
        }
        ClientSnapshot otherSnapshot = (ClientSnapshot) other;
        return super.equals(otherSnapshot) &&
                batteryWatermark == otherSnapshot.batteryWatermark &&
                batteryMaxSavedTimestamp == otherSnapshot.batteryMaxSavedTimestamp &&
                driverWatermark == otherSnapshot.driverWatermark &&
                driverMaxSavedTimestamp == otherSnapshot.driverMaxSavedTimestamp &&
                eventWatermark == otherSnapshot.eventWatermark &&
                eventMaxSavedTimestamp == otherSnapshot.eventMaxSavedTimestamp &&
                geofenceWatermark == otherSnapshot.geofenceWatermark &&
                geofenceMaxSavedTimestamp == otherSnapshot.geofenceMaxSavedTimestamp &&
                gpsWatermark == otherSnapshot.gpsWatermark &&
                gpsMaxSavedTimestamp == otherSnapshot.gpsMaxSavedTimestamp &&
                motionWatermark == otherSnapshot.motionWatermark &&
                motionMaxSavedTimestamp == otherSnapshot.motionMaxSavedTimestamp &&
                accidentMotionWatermark == otherSnapshot.accidentMotionWatermark &&
                accidentMotionMaxSavedTimestamp == otherSnapshot.accidentMotionMaxSavedTimestamp &&
                recognizedActivityWatermark == otherSnapshot.recognizedActivityWatermark &&
                recognizedActivityMaxSavedTimestamp ==
                        otherSnapshot.recognizedActivityMaxSavedTimestamp &&
                tripWatermark == otherSnapshot.tripWatermark &&
                tripMaxSavedTimestamp == otherSnapshot.tripMaxSavedTimestamp &&
                rawGravityWatermark == otherSnapshot.rawGravityWatermark &&
                rawGravityMaxSavedTimestamp == otherSnapshot.rawGravityMaxSavedTimestamp &&
                accidentRawGravityWatermark == otherSnapshot.accidentRawGravityWatermark &&
                accidentRawGravityMaxSavedTimestamp == otherSnapshot.accidentRawGravityMaxSavedTimestamp &&
                rawAccelerometerWatermark == otherSnapshot.rawAccelerometerWatermark &&
                rawAccelerometerMaxSavedTimestamp == otherSnapshot.rawAccelerometerMaxSavedTimestamp &&
                accidentRawAccelerometerWatermark == otherSnapshot.accidentRawAccelerometerWatermark &&
                accidentRawAccelerometerMaxSavedTimestamp ==
                        otherSnapshot.accidentRawAccelerometerMaxSavedTimestamp &&
                sdkLogWatermark == otherSnapshot.sdkLogWatermark &&
                sdkLogMaxSavedTimestamp == otherSnapshot.sdkLogMaxSavedTimestamp;
    }

    /**
     * XORs the timestamp hash with each field's Long hash, where Long.hashCode folds the high and
     * low 32 bits together. Each field mixed in here is also compared in equals, so equal
     * snapshots hash equal. Because XOR cancels repeats, two fields holding the same value
     * contribute nothing; for example, battery values 5 and 5 give 5 ^ 5 = 0.
     */
    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        hashCode ^= ((Long)batteryMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) batteryWatermark).hashCode();
        hashCode ^= ((Long) driverMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) driverWatermark).hashCode();
        hashCode ^= ((Long) eventMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) eventWatermark).hashCode();
        hashCode ^= ((Long) geofenceMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) geofenceWatermark).hashCode();
        hashCode ^= ((Long) gpsMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) gpsWatermark).hashCode();
        hashCode ^= ((Long) motionMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) motionWatermark).hashCode();
        hashCode ^= ((Long) recognizedActivityMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) recognizedActivityWatermark).hashCode();
        hashCode ^= ((Long) tripMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) tripWatermark).hashCode();
        hashCode ^= ((Long) rawGravityWatermark).hashCode();
        hashCode ^= ((Long) rawGravityMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) accidentRawGravityWatermark).hashCode();
        hashCode ^= ((Long) accidentRawGravityMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) rawAccelerometerWatermark).hashCode();
        hashCode ^= ((Long) rawAccelerometerMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) accidentRawAccelerometerWatermark).hashCode();
        hashCode ^= ((Long) accidentRawAccelerometerMaxSavedTimestamp).hashCode();
        hashCode ^= ((Long) sdkLogWatermark).hashCode();
        hashCode ^= ((Long) sdkLogMaxSavedTimestamp).hashCode();
        return hashCode;
    }
}
