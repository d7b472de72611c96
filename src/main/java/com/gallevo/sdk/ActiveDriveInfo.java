package com.gallevo.sdk;

/**
 * ActiveDriveInfo represents real-time information about an active drive.
 **/
public class ActiveDriveInfo {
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
	 * Total distance of the car moved in the drive so far.
	 */
	public double distanceMeters;
	
	/**
	 * Current speed, -1 while it is not known.
	 */
	public double currentSpeed;
	
	/**
	 * Current known/estimated location of car
	 */
	public LocationPoint currentLocation;
	
	/**
	 * Speed starts at -1 as the "not known" marker, because 0 is a real speed for a stopped car.
	 * Distance starts at zero.
	 */
	public ActiveDriveInfo() {
		this.currentSpeed = -1;
		this.distanceMeters = 0.0;
	}
}
