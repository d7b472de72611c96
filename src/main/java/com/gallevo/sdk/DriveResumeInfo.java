package com.gallevo.sdk;

/**
 * DriveResumeInfo instance represents information about a resumed drive.
 */

public class DriveResumeInfo {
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
	 * Start time of the new drive.
	 */
	public long startTimeMillis;
	
	/**
	 * Timestamp at which the gap in the drive started.
	 */ 
	public long driveGapStartTimestampMillis;
	
	/**
	 * Timestamp at which the gap in the drive ended.
	 */
	public long driveGapEndTimestampMillis;
}
