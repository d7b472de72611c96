package com.gallevo.sdk;

public class GallevoEvent {
    public GallevoEventType eventType;
    public long startTimestampMillis;
    public long endTimestampMillis;
    public LocationPoint startLocation;
    public LocationPoint endLocation;
    public GallevoEventSeverity severity;
    public SpeedingInfo speedingInfo;

    /**
     * This is a non-static inner class, so an instance can only be created through an enclosing
     * GallevoEvent.
     */
    public class SpeedingInfo {
        public double avgSpeed;
        public double maxSpeed;
        public double speedLimit;
    }
}
