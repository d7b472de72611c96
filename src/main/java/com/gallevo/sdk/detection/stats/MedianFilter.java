/*
 * Robust statistics over lists of doubles: a sliding-window median smoother, plus median and
 * median-absolute-deviation helpers. It also offers a median for angles in degrees. That method
 * keeps only angles whose half circle splits the other angles evenly, then picks the candidate, or
 * its opposite, with the smallest summed circular distance to the rest.
 */
package com.gallevo.sdk.detection.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MedianFilter {

    private int windowSize;

    public MedianFilter(int windowSize) {
        this.windowSize = windowSize;
    }

    /**
     * Takes the median of every full window, n - w + 1 of them, then pads w/2 copies of the first
     * median at the front and of the last at the back. For n = 5 and w = 3, the 3 medians plus 1
     * on each side give 5 values. For an even w = 4, the result is 2 + 2*2 = 6 values, one more
     * than the input.
     */
    public final List<Double> smooth(List<Double> list) {
        List<Double> medianFilter = new ArrayList<>();
        // Input shorter than the window, or a zero window, yields an empty list.
        if (list.size() < this.windowSize || this.windowSize == 0) {
            return medianFilter;
        }
        for (int i = 0; i <= list.size() - this.windowSize; i++) {
            medianFilter.add(median(list.subList(i, i + this.windowSize)).doubleValue());
        }
        double leftMostMedian = medianFilter.get(0);
        double rightMostMedian = medianFilter.get(medianFilter.size() - 1);
        for (int i = 0; i < this.windowSize / 2; i++) {
            medianFilter.add(0, leftMostMedian);
            // Inserting before the last element gives the same values as appending, because that
            // element already equals rightMostMedian.
            medianFilter.add(medianFilter.size() - 1, rightMostMedian);
        }
        return medianFilter;
    }

    /**
     * Sorts a copy, so the caller's list keeps its order. An even count averages the two middle
     * values; for example, [3,1,2,4] sorts to [1,2,3,4] and gives (3+2)/2 = 2.5. Null or empty
     * input returns null.
     */
    public static Double median(List<Double> list) {
        Double median = null;
        if (list != null && list.size() != 0) {
            List<Double> sorted = new ArrayList<>(list);
            Collections.sort(sorted);
            if (sorted.size() % 2 == 0) {
                median = (sorted.get(sorted.size() / 2) + sorted.get(sorted.size() / 2 - 1)) / 2;
            } else {
                median = sorted.get(sorted.size() / 2);
            }
        }
        return median;
    }

    /**
     * Median of each value's distance from the median; for example, [1,2,3,4,100] has median 3,
     * distances [2,1,0,1,97], and result 1.
     */
    public static Double medianAbsoluteDeviation(List<Double> list) {
        Double deviationFromMedian = null;
        if (list != null && list.size() != 0) {
            double median = median(list);
            List<Double> deviationsFromMedian = new ArrayList<>();
            for (Double element : list) {
                deviationsFromMedian.add(Math.abs(element - median));
            }
            deviationFromMedian = median(deviationsFromMedian);
        }
        return deviationFromMedian;
    }

    /**
     * Writes back into the caller's array, adding jitter in [0, 0.001) to each angle and wrapping
     * it modulo 360, so results can differ between calls. An empty array throws
     * ArrayIndexOutOfBoundsException, and one or two elements return the first unchanged.
     */
    public static double circularMedian(double[] array) {
        double median;
        if (array.length <= 2) {
            return array[0];
        }

        median = array[0];
        double minDistanceSum = -1;
        for (int i = 0; i < array.length; ++i) {
            // randomize001 : [0, 1/1000)
            array[i] = (array[i] + Math.random() / 1000) % 360;
            // The half circle runs from the angle to its opposite; for example, 30 gives the range
            // 30..210, while 300 gives 120 and, after the swap, the range 120..300.
            double oppositeAngle = (array[i] + 180) % 360;
            double lowerAngle = array[i];
            double upperAngle = oppositeAngle;
            if (lowerAngle > upperAngle) {
                double tmp = lowerAngle;
                lowerAngle = upperAngle;
                upperAngle = tmp;
            }

            int count = 0;
            for (int j = 0; j < array.length; ++j) {
                if (j != i && lowerAngle <= array[j] && upperAngle >= array[j]) {
                    ++count;
                }
            }
            // only angles whose half circle splits the other angles evenly are candidates
            if (count != (array.length - 1) / 2) {
                continue;
            }
            // Scores both the angle and its opposite; the >= test lets a later tie replace an
            // earlier pick.
            double currentAngleDistanceSum = circularDistanceSum(array[i], array, i);
            if (minDistanceSum == -1 || minDistanceSum >= currentAngleDistanceSum) {
                minDistanceSum = currentAngleDistanceSum;
                median = array[i];
            }
            currentAngleDistanceSum = circularDistanceSum(oppositeAngle, array, i);
            if (minDistanceSum == -1 || minDistanceSum >= currentAngleDistanceSum) {
                minDistanceSum = currentAngleDistanceSum;
                median = oppositeAngle;
            }
        }
        // If no angle passes the even-split test, the result is the jittered array[0].
        return median;
    }

    /**
     * Sums the shorter arc from the given angle to every element except index; for example, 350
     * against 10 gives d = 340 and min(340, 20) = 20.
     */
    private static double circularDistanceSum(double lowerAngle, double[] array, int index) {
        double angleDistanceSum = 0;
        for (int k = 0; k < array.length; ++k) {
            if (k == index) {
                continue;
            }
            double curDiff = Math.abs(lowerAngle - array[k]);
            angleDistanceSum += Math.min(curDiff, Math.abs(curDiff - 360));
        }
        return angleDistanceSum;
    }
}
