/*
 * Data point for one detected event over a time span, holding its type, severity, detector id,
 * start and end coordinates and a free-form data string. Its upload size grows with the data
 * string. equals covers every field, while the hash uses only a subset of them.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.ZDREventType;

/**
 * An event in a drive (accident, hard brake, speeding...) from timestamp to timestampEnd, with its
 * start and end location and detector data as JSON.
 */
public class Event extends DataPoint {
    public long timestampEnd;
    public ZDREventType eventType;
    /**
     * Defaults to empty rather than null, so a new event's size and comparisons start from a real
     * string.
     */
    public String data = "";
    public int severity;
    public String eventDetectorId = "";
    public double latitudeStart;
    public double longitudeStart;
    public double latitudeEnd;
    public double longitudeEnd;

    public Event() {
    }

    @Override
    public int uploadSizeBytes() {
        // A fixed part plus one per data character, e.g. 30 characters give 150; null data adds
        // nothing.
        return 120 + (data == null ? 0 : data.length());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Event) {
            Event event = (Event) obj;
            // String.valueOf lets null strings be compared without a NullPointerException, and the
            // coordinates are compared exactly with ==.
            return super.equals(obj) &&
                    timestampEnd == event.timestampEnd &&
                    eventType == event.eventType &&
                    String.valueOf(data).equals(String.valueOf(event.data)) &&
                    severity == event.severity &&
                    String.valueOf(eventDetectorId).equals(String.valueOf(event.eventDetectorId)) &&
                    latitudeStart == event.latitudeStart &&
                    longitudeStart == event.longitudeStart &&
                    latitudeEnd == event.latitudeEnd &&
                    longitudeEnd == event.longitudeEnd;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal events hash alike.
        return super.hashCode() ^ Long.valueOf(timestampEnd).hashCode() ^
                String.valueOf(eventType).hashCode() ^ String.valueOf(data).hashCode();
    }
}
