/*
 * Turns a stream of per-sample mean gyroscope deviations into time windows. addSample opens or
 * extends the window in progress while a sample is active and closes it otherwise, and reset
 * closes it on demand. A closed window replaces the previous current one, so getCurrentWindow
 * returns the latest completed window, or null until one completes.
 */
package com.gallevo.sdk.accident;

/**
 * Follows the mean gyroscope deviations of the phone: a run of samples with all three axes above
 * the activity threshold forms a window, which is complete once a calmer sample (or reset) ends
 * it. The last complete window is the current one.
 */
final class WindowTracker {
    /**
     * Compared with a strict greater-than, so a mean of exactly 0.2 does not count as active.
     */
    private static final double ACTIVITY_THRESHOLD = 0.2;

    /**
     * The window still growing; getCurrentWindow cannot return it until it is closed.
     */
    private DriveWindow openWindow;
    private DriveWindow currentWindow;

    void addSample(long timestamp, double xMean, double yMean, double zMean) {
        // All three axes must exceed the threshold, so one quiet axis closes the window. E.g.
        // samples at 1000 (0.3, 0.3, 0.3), 1100 (0.5, 0.4, 0.3) and 1200 (0.1, 0.5, 0.5) give a
        // window from 1000 to 1100, which becomes current at 1200.
        boolean active = xMean > ACTIVITY_THRESHOLD && yMean > ACTIVITY_THRESHOLD
                && zMean > ACTIVITY_THRESHOLD;
        if (active) {
            if (openWindow == null) {
                openWindow = new DriveWindow();
                openWindow.startTime = timestamp;
            }
            openWindow.endTime = timestamp;
        } else {
            reset();
        }
    }

    /**
     * Ends the window in progress, which becomes the current one.
     */
    void reset() {
        // With no window open this does nothing and keeps the previous current window.
        if (openWindow != null) {
            currentWindow = openWindow;
            openWindow = null;
        }
    }

    DriveWindow getCurrentWindow() {
        return currentWindow;
    }
}
