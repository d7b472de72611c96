package com.gallevo.sdk;

/**
 * Latitude and longitude of a particular location on the earth's surface.
 */
public class LocationPoint {
	
	/**
	 * Latitude of a location point.
	 */
	public double latitude;
	
	/**
	 * Longitude of a location point.
	 */
	public double longitude;
	
	/**
	 * Both values are stored as given, with no range check.
	 */
	public LocationPoint(double latitude, double longitude) {
		this.latitude  = latitude;
		this.longitude = longitude;
	}
}
