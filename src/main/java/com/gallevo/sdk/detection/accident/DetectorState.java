/*
 * Base of the accident detector's states. Each state receives accelerometer samples, GPS points
 * and time ticks, and returns the state that should handle the next input, which may be itself.
 * States share the AccidentDetector given at construction: they read its GPS history through
 * findGpsWithin and report accidents and near accidents through it. Thresholds come from the
 * AccidentSettings passed in alongside it.
 */
package com.gallevo.sdk.detection.accident;

import com.gallevo.sdk.accident.AccidentDetector;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.thrift.ZDREventType;

public abstract class DetectorState {

  protected AccidentSettings settings;
  private AccidentDetector detectionContext;

  public DetectorState(final AccidentDetector context,
      final AccidentSettings accidentSettings) {
    detectionContext = context;
    settings = accidentSettings;
  }

  /**
   * Returns the first point in iteration order whose timestamp is from timestampMillis to
   * endTimestampMillis inclusive. The scan ends at the first earlier point. If the end is before
   * the start, it always returns null.
   */
  protected final GPS findGpsWithin(final long timestampMillis, final long endTimestampMillis) {
    // With a window from 6000 to 8000, points 9000 then 6500 return 6500 after 9000 is passed
    // over, while points 5000 then 6500 return null because the scan stops at 5000.
    final long maxDelta = endTimestampMillis - timestampMillis;

    for (final GPS gps : this.detectionContext.getGpsHistory().getPoints()) {
      final long delta = gps.timestamp - timestampMillis;
      if (delta < 0) {
        break;
      }

      if (delta <= maxDelta) {
        return gps;
      }
    }

    return null;
  }

  protected final AccidentDetector getDetectionContext() {
    return detectionContext;
  }

  protected final void reportAccident(AccidentReport accidentReport) {
    this.detectionContext.onAccidentDetected(accidentReport, ZDREventType.Accident);
  }

  /**
   * Dropped when save_near_accident is false. Accidents are always reported.
   */
  protected final void reportNearAccident(AccidentReport accidentReport) {
    if (this.settings.isSaveNearAccident()) {
      this.detectionContext.onAccidentDetected(accidentReport, ZDREventType.NearAccident);
    }
  }

  /**
   * Each handler returns the state to use next, which may be this one.
   */
  public abstract DetectorState onAccelerometer(RawAccelerometer accelerometer);

  public abstract DetectorState onGpsPoint(GPS gps);

  public abstract DetectorState onTimeTick(long timestampMillis);
}
