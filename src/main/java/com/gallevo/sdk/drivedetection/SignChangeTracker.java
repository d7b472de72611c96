package com.gallevo.sdk.drivedetection;

/**
 * Tracks a one dimensional stream of double values and calculates how often the values changes
 * sign.
 * For example, if the input is 2 5 -1 0 3 -2, the returned changes value (between 0.0 and 1.0)
 * would be 0.6, because the sign changes 3 times in 5 samples.
 */
public final class SignChangeTracker {
    private int sampleCount = 0;
    private int signChanges = 0;
    /**
     * -2 means no nonzero sample yet, so the first nonzero sample is never counted as a change.
     */
    private int lastSign = -2;

    public SignChangeTracker() {
        sampleCount = 0;
        signChanges = 0;
        lastSign = -2;
    }

    public final double recordSample(final double value) {
        // Zeros are neither counted nor allowed to break a run of one sign.
        if (value != 0.0) {
            sampleCount++;
            final int signb = (value > 0.0) ? 1 : -1;
            if (lastSign != -2 && signb != lastSign) {
                signChanges++;
            }
            lastSign = signb;
            return currentRatio();
        } else {
            return currentRatio();
        }
    }

    private double currentRatio() {
        // Returns 0.0 before any nonzero sample instead of dividing by zero.
        if (sampleCount == 0) {
            return 0.0;
        }
        return (double) signChanges / sampleCount;
    }
}
