/*
 * String tags that states save under "kTripEndReason" in their TripStore; the next state's enter
 * passes them to TripManager.stopDrive.
 */
package com.gallevo.sdk.drivedetection;

public final class TripEndReasons {
    public static String autoOffReason = "AutoOff";
    public static String manualStopReason = "ManualStop";
    public static String manualStartReason = "ManualStart";
    public static String teardownReason = "Teardown";
    public static String walkingActivityReason = "WalkingActivity";
    public static String walkingDetectorReason = "WalkingDetector";
    public static String driveTimeoutReason = "DriveTimeout";
    public static String partialTripReason = "PartialTrip";
    public static String invalidTripReason = "InvalidTrip";
}
