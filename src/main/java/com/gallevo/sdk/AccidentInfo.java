package com.gallevo.sdk;

/**
 * Information about a detected accident.
 */
public class AccidentInfo {
	/**
	 * Timestamp of accident event.
	 */
    public long timestampMillis;
    /**
     * Accident location information.
     */
	public LocationPoint location;
	/**
	 * AccidentID which represents the accident.
	 */
	public String accidentId;

    /**
     * Confidence with which the accident was detected.
     */
    public GallevoAccidentConfidence confidence;

    /**
     * Session identifier.
     */
    public String sessionId;

    /**
     * Tracking identifier.
     */
    public String trackingId;

    /**
     * Drive identifier.
     */
	public String driveId;
}
