package com.gallevo.sdk;

/**
 * Provides score details about a drive.
 */
public class    DriveScore {
	/**
	 * Score of the drive, -1 when no score is available.
	 */
	public int gallevoScore = -1;
}
