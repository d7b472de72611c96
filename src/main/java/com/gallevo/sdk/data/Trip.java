/*
 * Data point for a whole drive: its identifiers, device and configuration details, and the
 * distance, time and speed figures computed for it. The copy constructor copies every field, and
 * PartialTrip relies on it to build itself from a Trip. Equality and hashing look only at a few
 * identifying fields.
 */
package com.gallevo.sdk.data;

/**
 * A recorded drive, from its start (timestamp) to its end (timestampEnd). Distance is in metres,
 * times in seconds and speeds in m/s; -1 marks a speed that could not be computed.
 */
public class Trip extends DataPoint {
    public long timestampEnd;
    public String trackingId = "";
    public String sessionId = "";
    public boolean autoStart;
    public int accelerometerFrequency;
    public String buildNumber = "";
    public String deviceMode = "";
    public String deviceVersion = "";
    public String deviceType = "";
    public double minDriveSpeedMPS;
    public int maxIdleTimeSeconds;
    public String tripType = "";
    public String tripEndReason = "";
    public double distance;
    public double driveTime;
    /**
     * Stays at -1 until a speed is computed, and so does maxSpeed.
     */
    public double averageSpeed = -1.0;
    public double maxSpeed = -1.0;
    public boolean isValid;

    public Trip() {
    }

    /**
     * The string fields become shared references rather than new strings; because strings are
     * immutable, the copy still changes independently of the original.
     */
    public Trip(Trip other) {
        super(other);
        timestampEnd = other.timestampEnd;
        trackingId = other.trackingId;
        sessionId = other.sessionId;
        autoStart = other.autoStart;
        accelerometerFrequency = other.accelerometerFrequency;
        buildNumber = other.buildNumber;
        deviceMode = other.deviceMode;
        deviceVersion = other.deviceVersion;
        deviceType = other.deviceType;
        minDriveSpeedMPS = other.minDriveSpeedMPS;
        maxIdleTimeSeconds = other.maxIdleTimeSeconds;
        tripType = other.tripType;
        tripEndReason = other.tripEndReason;
        distance = other.distance;
        driveTime = other.driveTime;
        averageSpeed = other.averageSpeed;
        maxSpeed = other.maxSpeed;
        isValid = other.isValid;
    }

    @Override
    public int uploadSizeBytes() {
        return 400;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Trip) {
            Trip trip = (Trip) obj;
            // Only the end time, the tracking and session ids, autoStart, distance, validity and
            // the base fields count, so two trips that differ only in speeds, drive time or device
            // details are equal.
            return super.equals(obj) &&
                    timestampEnd == trip.timestampEnd &&
                    String.valueOf(trackingId).equals(String.valueOf(trip.trackingId)) &&
                    String.valueOf(sessionId).equals(String.valueOf(trip.sessionId)) &&
                    autoStart == trip.autoStart &&
                    distance == trip.distance &&
                    isValid == trip.isValid;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, which keeps equal trips at equal
        // hashes.
        return super.hashCode() ^ Long.valueOf(timestampEnd).hashCode() ^
                String.valueOf(trackingId).hashCode() ^ Double.valueOf(distance).hashCode();
    }
}
