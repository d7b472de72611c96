/*
 * Smooths a list with a fixed three-value moving average and provides the mean helper it uses.
 */
package com.gallevo.sdk.detection.stats;

import java.util.ArrayList;
import java.util.List;

public final class MovingAverage {

    private int windowSize = 3;

    /**
     * Output index i holds the mean of values i through i+2, and the last two slots repeat the
     * final window's mean so the output keeps the input's length; for example, [1,2,3,4,5] gives
     * [2,3,4,4,4]. Input shorter than 3 gives an empty list.
     */
    public final List<Double> smooth(List<Double> list) {
        List<Double> movingAverage = new ArrayList<>();
        if (list.size() < this.windowSize || this.windowSize == 0) {
            return movingAverage;
        }
        for (int i = 0; i <= list.size() - this.windowSize; i++) {
            movingAverage.add(mean(list.subList(i, i + this.windowSize)).doubleValue());
        }
        double lastWindowMean = movingAverage.get(movingAverage.size() - 1);
        for (int i = list.size() - this.windowSize + 1; i < list.size(); i++) {
            movingAverage.add(lastWindowMean);
        }
        return movingAverage;
    }

    /**
     * Returns null, not NaN, for null or empty input.
     */
    public static Double mean(List<Double> list) {
        Double mean = null;
        if (list != null && list.size() != 0) {
            double sum = 0;
            for (Double element : list) {
                sum += element;
            }
            mean = sum / list.size();
        }
        return mean;
    }
}
