/*
 * Holds a list of fixes and, on each call, feeds them one by one into a new SpeedFilter,
 * collecting SpeedSamples; computeMaxSpeed builds on computeSpeeds.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.List;

/**
 * Smoothed speeds of a list of fixes in time order, through a SpeedFilter: each fix after which
 * the filter has a smoothed speed gives a sample.
 */
public final class SpeedCalculator {
    private final List<GPS> gpsPoints;

    /**
     * The list is kept by reference, so later changes to it show in later calls.
     */
    public SpeedCalculator(List<GPS> gpsPoints) {
        this.gpsPoints = gpsPoints;
    }

    public List<SpeedSample> computeSpeeds() {
        // A new filter per call means repeated calls start from no prior history and give the same
        // result.
        SpeedFilter filter = new SpeedFilter();
        List<SpeedSample> samples = new ArrayList<>();
        for (GPS gps : gpsPoints) {
            filter.onGpsUpdate(gps);
            // Fixes read while the smoothed speed is still negative give no sample.
            if (filter.getSmoothedSpeed() >= 0) {
                samples.add(new SpeedSample(filter.getSmoothedSpeed(), gps));
            }
        }
        return samples;
    }

    /**
     * The highest smoothed speed, or -1 when there is none.
     */
    public double computeMaxSpeed() {
        double maxSpeed = -1.0;
        for (SpeedSample sample : computeSpeeds()) {
            maxSpeed = Math.max(maxSpeed, sample.speed);
        }
        return maxSpeed;
    }
}
