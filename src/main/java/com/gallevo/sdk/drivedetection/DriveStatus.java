package com.gallevo.sdk.drivedetection;

/**
 * Each TripState reports one of these, and every enter() switches on the previous value. STOP is
 * final: StopState returns its own status for every event and mode change.
 */
public enum DriveStatus {
    START,                   // This is the initial state

    // resting state when auto drive detection is "on" but Android reports this user is currently
    // not in a vehicle.
    READY_FOR_DRIVE,         // GPS is not monitored for this user

    MAYBE_IN_DRIVE,          // transient state when an activity update indicated a drive; the user
                             // may actually be in a drive now, but we need additional data to
                             // detect if this is a false alarm, and if not, mark the true drive
                             // start time

    IN_DRIVE,                // we've determined that the user is currently in a drive

    /**
     * Both ending states still belong to the current trip; IN_DRIVE can be re-entered from them
     * without starting a new drive.
     */
    DRIVE_ENDING,            // Activity Events suggest that drive has ended. Wait till we've
                             // accumulated some more data

    DRIVE_ENDING_BY_WALKING, // Drive ending triggered by walking activity. Wait for some more data.

    MANUAL_DRIVE,            // Trip started via SDK function call; not automatic via Android

    AUTO_DETECTION_OFF,      // Auto-drive detection is "off"; this is the 'resting state' for this
                             // state machine.

    STOP                     // the state machine is torn down
}
