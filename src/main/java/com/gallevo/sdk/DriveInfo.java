package com.gallevo.sdk;

import java.util.ArrayList;

/**
 * DriveInfo contains the summary information about a drive.
 */
public class DriveInfo {
	/**
	 * Identifier of the drive.
	 */
	public String driveId;
	
	/**
	 * Session identifier of the drive.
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
	 * Timestamp of drive end.
	 */
	public long endTimeMillis;
	
	/**
	 * Total distance travelled by the car for this drive.
	 */
	public double distanceMeters = 0.0;
	
	/**
	 * Average speed of the car for the entire duration of the drive.
	 */
	public double averageSpeed = -1.0;
	
	/**
	 * Maximum speed of the car for the entire duration of the drive.
	 */
	public double maxSpeed = -1.0;
		
	/**
	 * Marks the drive as a valid one or invalid one.
	 */
	public boolean isValid;
	
	/**
	 * List of location points visited by the drive. 
	 */
	public ArrayList<LocationPoint> waypoints = new ArrayList<LocationPoint>();
	
	/**
	 * List of events that occured during the drive.
	 */
	public ArrayList<GallevoEvent> events = new ArrayList<GallevoEvent>();
	
	/**
	 * Score of the drive.
	 */
	public DriveScore score = new DriveScore();
}
