package com.gallevo.sdk;

/**
 * DriveStartInfo contains information about a drive when it starts.
 */
public class DriveStartInfo {
	/**
	 * Identifier of the drive.
	 */
	public String driveId;
	
	/** 
	 * sessionId given by startSession.
	 */
	public String sessionId;
	
    /** 
     * trackingId given by startDrive.
     */
	public String trackingId;

	/**
	 * Timestamp of drive start.
	 */
	public long startTimeMillis;
	
	/**
	 * LocationPoint of drive start.
	 */
	public LocationPoint startLocation;
}
