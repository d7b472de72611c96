/*
 * Detects walking from motion samples while GPS reports a slow, accurate fix. updateGps opens a
 * five-second window when raw speed drops below 5.0, and it discards all window state when speed
 * rises again. onMotion clamps each sample and adds it to per-window counts, sums and sign-change
 * trackers. When a sample falls past the window's span, onMotion scores the window with a logistic
 * model and starts the next one. Window probabilities collect in a queue that outlives window
 * restarts, and a high enough mean over three or five of them sets a flag that nothing in this
 * class clears.
 */
package com.gallevo.sdk.drivedetection;

import com.gallevo.sdk.accident.DriveWindow;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.detection.stats.MovingAverage;
import com.gallevo.sdk.utilities.BoundedQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WalkingClassifier {

  /**
   * Feature ids 0 to 13 are the keys into both weights and features. The scoring loop relies on
   * ids below 8 being the count and sum features that get averaged, and ids 8 to 13 being the
   * cross-rate values used as stored.
   */
  public enum WalkingFeature {

    /** Fraction of acceleration x samples reaching 2.0 in magnitude. */
    ZDRWalkingFeatureFracAccX(0),
    /** Fraction of acceleration y samples reaching 2.0 in magnitude. */
    ZDRWalkingFeatureFracAccY(1),
    /** Fraction of acceleration z samples reaching 2.0 in magnitude. */
    ZDRWalkingFeatureFracAccZ(2),
    /** Fraction of gyro x samples reaching 2.0 in magnitude. */
    ZDRWalkingFeatureFracGyroX(3),
    /** Fraction of gyro y samples reaching 2.0 in magnitude. */
    ZDRWalkingFeatureFracGyroY(4),
    /** Fraction of gyro z samples reaching 2.0 in magnitude. */
    ZDRWalkingFeatureFracGyroZ(5),

    /** Root mean squared power of acceleration. */
    ZDRWalkingFeatureRMSAcc(6),
    /** Root mean squared power of gyro. */
    ZDRWalkingFeatureRMSGyro(7),

    /** Cross rates of acceleration and gyro samples. */
    ZDRWalkingFeatureCrossRateAccX(8),
    ZDRWalkingFeatureCrossRateAccY(9),
    ZDRWalkingFeatureCrossRateAccZ(10),
    ZDRWalkingFeatureCrossRateGyroX(11),
    ZDRWalkingFeatureCrossRateGyroY(12),
    ZDRWalkingFeatureCrossRateGyroZ(13);

    private int id;
    WalkingFeature(int id) {
      this.id = id;
    }

    public final int getValue() {
      return this.id;
    }
  }


  /**
   * Window length in seconds, and also the capacity of the probability queue; windowSizeMs is the
   * same span in milliseconds, compared against motion timestamps.
   */
  private static final int windowSize = 5;
  private static final long windowSizeMs = windowSize * 1000L;
  private static final double accelerationSignCountUnit = 2.0;
  /**
   * A window that closes with fewer than this many motion samples yields no probability, so it
   * neither helps nor hurts the walking decision.
   */
  private static final int minSamples = 10;
  private static final double rawAccelerationMin = 0.5;
  private static final double rawAccelerationMax = 8.0;

  /**
   * scores[i] is the weight of the feature with id i and is copied into weights below; a window's
   * probability is the logistic of the weighted feature sum plus bias.
   */
  private static final double bias = -4.0459842;
  private static final double[] scores = {2.1321286, 1.0603732, 4.8789344, -0.6141348,
                                      -0.9203908, -4.4637946, 0.4945301, 0.2986969, 2.4393972,
                                      2.7458365, 1.2895219, -0.9566981, -1.772168, -0.458763};
  private static final Map<Integer, Double> weights = new HashMap<>();
  static {
    weights.put(WalkingFeature.ZDRWalkingFeatureFracAccX.getValue(), scores[0]);
    weights.put(WalkingFeature.ZDRWalkingFeatureFracAccY.getValue(), scores[1]);
    weights.put(WalkingFeature.ZDRWalkingFeatureFracAccZ.getValue(), scores[2]);
    weights.put(WalkingFeature.ZDRWalkingFeatureFracGyroX.getValue(), scores[3]);
    weights.put(WalkingFeature.ZDRWalkingFeatureFracGyroY.getValue(), scores[4]);
    weights.put(WalkingFeature.ZDRWalkingFeatureFracGyroZ.getValue(), scores[5]);
    weights.put(WalkingFeature.ZDRWalkingFeatureRMSAcc.getValue(), scores[6]);
    weights.put(WalkingFeature.ZDRWalkingFeatureRMSGyro.getValue(), scores[7]);
    weights.put(WalkingFeature.ZDRWalkingFeatureCrossRateAccX.getValue(), scores[8]);
    weights.put(WalkingFeature.ZDRWalkingFeatureCrossRateAccY.getValue(), scores[9]);
    weights.put(WalkingFeature.ZDRWalkingFeatureCrossRateAccZ.getValue(), scores[10]);
    weights.put(WalkingFeature.ZDRWalkingFeatureCrossRateGyroX.getValue(), scores[11]);
    weights.put(WalkingFeature.ZDRWalkingFeatureCrossRateGyroY.getValue(), scores[12]);
    weights.put(WalkingFeature.ZDRWalkingFeatureCrossRateGyroZ.getValue(), scores[13]);
  }
  /**
   * With three window probabilities their mean must exceed 0.73; with five it only needs to exceed
   * 0.61.
   */
  private static final double thresholdSmall = 0.73;
  private static final double thresholdLarge = 0.61;

  /**
   * Null until a walking-speed GPS fix opens a window; onMotion ignores samples until then.
   */
  private DriveWindow currentWindow = null;
  private int sampleCount = 0;
  /**
   * Per-window values keyed by feature id, holding raw counts and sums until the window is scored.
   */
  private Map<Integer, Double> features;
  private Map<Integer, SignChangeTracker> filters;
  /**
   * Created with capacity windowSize when a window first opens, and kept across window restarts,
   * so only a fast GPS fix clears it.
   */
  private BoundedQueue<Double> recentProbabilities;
  /**
   * Set only in onMotion and never reset in this class; clearing it needs a new instance.
   */
  private boolean walkingDetected = false;

  public WalkingClassifier() {
    this.sampleCount = 0;
    this.walkingDetected = false;
  }

  public final synchronized void updateGps(final GPS gps) {
    // A fix is ignored when accuracy is worse than 30, when accuracy is NaN (the negated
    // comparison fails), or when raw speed is -1; such a fix neither opens nor closes a window.
    if (!(gps.horizontalAccuracy <= 30) ||
        gps.rawSpeed == -1) {
      return;
    }
    // A speed below 5.0 opens a window only if none is open, so a running window keeps its
    // samples.
    boolean isWalking = gps.rawSpeed < 5.0;
    if (isWalking) {
      if (this.currentWindow == null) {
        startWindow(gps.timestamp);
        this.recentProbabilities = new BoundedQueue<>(windowSize, Double.class);
      }
    } else if (this.currentWindow != null) {
      // Any faster fix drops the window, the probability history and the counts, so walking must
      // be shown again from scratch; walkingDetected is left as it was.
      this.currentWindow = null;
      this.recentProbabilities = null;
      this.features = null;
      this.filters = null;
      this.sampleCount = 0;
    }
  }

  public final synchronized void onMotion(final Motion motion) {
    if (this.currentWindow == null) {
      return;
    }

    // A window closes on the first sample at least 5000 ms after its start; that sample is then
    // added to the next window, not to the closing one.
    if ((motion.timestamp - this.currentWindow.startTime) >= windowSizeMs) {
      DriveWindow oldWindow = this.currentWindow;

      if (hasEnoughSamples()) {
        double p = 0;
        if (!hasEnoughSamples()) {
          p = 0;
        } else {
          Map<Integer, Double> avgFeatures = new HashMap<>();
          // Dividing by sampleCount turns the fraction counts into fractions and the
          // squared-magnitude sums into mean squares.
          for (int i = 0; i < 8; ++i) {
            double v = featureValue(i) / this.sampleCount;
            avgFeatures.put(i, v);
          }
          // The square root turns each mean square into a root mean square; one acceleration
          // sample of (3, 4, 0) sums to 25 and gives 5.0.
          double accStd = Math.sqrt(avgFeatures.get(WalkingFeature.ZDRWalkingFeatureRMSAcc.getValue()));
          double gyroStd = Math.sqrt(avgFeatures.get(WalkingFeature.ZDRWalkingFeatureRMSGyro.getValue()));
          avgFeatures.put(WalkingFeature.ZDRWalkingFeatureRMSAcc.getValue(), accStd);
          avgFeatures.put(WalkingFeature.ZDRWalkingFeatureRMSGyro.getValue(), gyroStd);
          // A window whose root mean square acceleration or gyro is at or below 0.5 counts as
          // still and scores 0.
          if (
                  (avgFeatures.get(WalkingFeature.ZDRWalkingFeatureRMSAcc.getValue()) <= 0.5) ||
                          (avgFeatures.get(WalkingFeature.ZDRWalkingFeatureRMSGyro.getValue()) <= 0.5)
                  ) {
            p = 0;
          } else {
            double value = 0;
            for (int i = 0; i < 14; ++i) {
              if (i < 8) {
                double f = avgFeatures.get(i);
                value += (weights.get(i) * f);
              } else {
                // Cross-rate values are used as stored, not averaged. Every accumulated sample
                // writes all six cross-rate keys, so these lookups are non-null once the window
                // has enough samples.
                double f = features.get(i);
                value += (weights.get(i) * f);
              }
            }
            // A weighted sum of 4.0459842 cancels the bias and gives 0.5; larger sums push the
            // probability toward 1.
            p = 1 / (1 + Math.exp(-(value + bias)));
          }
        }
        // Only windows with at least ten samples add a probability to the queue.
        this.recentProbabilities.add(p);
      }

      // The next window starts at the old end time, not at the sample's time. With a start of 0
      // and a sample at 12000, the new window starts at 5000; a following sample at 12100 closes
      // it again with one sample and adds no probability.
      startWindow(oldWindow.endTime);

      List<Double> probabilities = this.recentProbabilities.getItems();
      boolean isWalking = false;

      // Only 3 or 5 collected window probabilities lead to a decision.
      final int windowCount = probabilities.size();
      // With four probabilities no decision is made, and a false result never clears an earlier
      // detection.
      if (windowCount >= 3) {
        final double p = MovingAverage.mean(probabilities);
        if (windowCount == 3) {
          isWalking = p > thresholdSmall;
        } else if (windowCount == 5) {
          isWalking = p > thresholdLarge;
        }
      }
      if (isWalking) {
        this.walkingDetected = true;
      }
    }
    // Every sample is added to the current window, including the one that just closed the previous
    // window.
    accumulateMotion(motion);
  }

  public final synchronized boolean isWalkingDetected() {
    return this.walkingDetected;
  }

  private synchronized void accumulateMotion(final Motion motion) {
    // Clamped values go into a new Motion, so the caller's sample is not changed.
    Motion clamped = new Motion();
    clamped.timestamp = motion.timestamp;

    clamped.accelerationX = clampAcceleration(motion.accelerationX);
    clamped.accelerationY = clampAcceleration(motion.accelerationY);
    clamped.accelerationZ = clampAcceleration(motion.accelerationZ);

    clamped.gyroscopeX = clampAcceleration(motion.gyroscopeX);
    clamped.gyroscopeY = clampAcceleration(motion.gyroscopeY);
    clamped.gyroscopeZ = clampAcceleration(motion.gyroscopeZ);

    clamped.roll = clampAcceleration(motion.roll);
    clamped.pitch = clampAcceleration(motion.pitch);
    clamped.yaw = clampAcceleration(motion.yaw);

    // Each axis whose clamped magnitude reaches 2.0 adds one to its count.
    accumulateFraction(WalkingFeature.ZDRWalkingFeatureFracAccX, clamped.accelerationX);
    accumulateFraction(WalkingFeature.ZDRWalkingFeatureFracAccY, clamped.accelerationY);
    accumulateFraction(WalkingFeature.ZDRWalkingFeatureFracAccZ, clamped.accelerationZ);
    accumulateFraction(WalkingFeature.ZDRWalkingFeatureFracGyroX, clamped.gyroscopeX);
    accumulateFraction(WalkingFeature.ZDRWalkingFeatureFracGyroY, clamped.gyroscopeY);
    accumulateFraction(WalkingFeature.ZDRWalkingFeatureFracGyroZ, clamped.gyroscopeZ);

    accumulateCrossRate(WalkingFeature.ZDRWalkingFeatureCrossRateAccX, clamped.accelerationX);
    accumulateCrossRate(WalkingFeature.ZDRWalkingFeatureCrossRateAccY, clamped.accelerationY);
    accumulateCrossRate(WalkingFeature.ZDRWalkingFeatureCrossRateAccZ, clamped.accelerationZ);
    accumulateCrossRate(WalkingFeature.ZDRWalkingFeatureCrossRateGyroX, clamped.gyroscopeX);
    accumulateCrossRate(WalkingFeature.ZDRWalkingFeatureCrossRateGyroY, clamped.gyroscopeY);
    accumulateCrossRate(WalkingFeature.ZDRWalkingFeatureCrossRateGyroZ, clamped.gyroscopeZ);

    // The squared magnitude across the three axes is added to the running sum; the square root is
    // taken only when the window is scored.
    double mag = Math.pow(clamped.accelerationX, 2) + Math.pow(clamped.accelerationY, 2) + Math.pow(clamped.accelerationZ, 2);
    double v = mag + featureValue(WalkingFeature.ZDRWalkingFeatureRMSAcc.getValue());
    this.features.put(WalkingFeature.ZDRWalkingFeatureRMSAcc.getValue(), v);

    mag = Math.pow(clamped.gyroscopeX, 2) + Math.pow(clamped.gyroscopeY, 2) + Math.pow(clamped.gyroscopeZ, 2);
    v = mag + featureValue(WalkingFeature.ZDRWalkingFeatureRMSGyro.getValue());
    this.features.put(WalkingFeature.ZDRWalkingFeatureRMSGyro.getValue(), v);

    this.sampleCount++;
  }

  private double featureValue(int index) {
    // A missing key reads as 0.0, for example a fraction feature when no sample in the window
    // reached 2.0.
    return this.features.containsKey(index) ? this.features.get(index) : 0.0;
  }

  /**
   * Resets the sample count, the feature sums and the sign-change trackers for a new five-second
   * span; recentProbabilities is left as it is.
   */
  private void startWindow(long timestamp) {
    this.currentWindow = new DriveWindow();
    this.currentWindow.startTime = timestamp;
    this.currentWindow.endTime = (timestamp + windowSizeMs);
    this.sampleCount = 0;
    this.features = new HashMap<>();
    this.filters = new HashMap<>();
  }

  /**
   * Magnitudes below 0.5 become 0.0 and magnitudes above 8.0 become plus or minus 8.0. For
   * example, -9.3 becomes -8.0, 0.3 becomes 0.0 and 5.2 stays 5.2.
   */
  private static double clampAcceleration(double input) {
    double absolute = Math.abs(input);
    if (absolute < rawAccelerationMin) {
      return 0.0;
    } else if (absolute > rawAccelerationMax) {
      return (int)Math.signum(input) * (int)rawAccelerationMax;
    }
    return input;
  }

  private boolean hasEnoughSamples() {
    return this.sampleCount >= minSamples;
  }

  private void accumulateFraction(WalkingFeature feature, double value) {
    double absolute =  Math.abs(value);
    // The negated test also skips NaN values.
    if (!(absolute >= accelerationSignCountUnit)) {
      return;
    }
    double v = featureValue(feature.getValue()) + 1.0;
    this.features.put(feature.getValue(), v);
  }

  /**
   * Each axis gets one tracker, created on first use in a window and dropped by startWindow. The
   * tracker's latest result replaces the stored feature value on each sample instead of adding to
   * it.
   */
  private void accumulateCrossRate(WalkingFeature feature, double value) {
    SignChangeTracker tracker;
    if (this.filters.containsKey(feature.getValue())) {
      tracker = this.filters.get(feature.getValue());
    } else {
      tracker = new SignChangeTracker();
      this.filters.put(feature.getValue(), tracker);
    }
    double v = tracker.recordSample(value);
    this.features.put(feature.getValue(), v);
  }
}
