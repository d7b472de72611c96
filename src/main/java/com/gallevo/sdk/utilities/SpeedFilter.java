/*
 * Smooths GPS speed into the median of the last three accepted raw speeds, rejecting inaccurate,
 * too frequent or implausible fixes. getSmoothedSpeed returns -1 until three samples exist.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.detection.stats.MedianFilter;

import java.util.LinkedList;

public final class SpeedFilter {
  private LinkedList<Double> speedHistory = new LinkedList<>();
  private double smoothedSpeed = -1;
  private GPS lastGps;

  public void onGpsUpdate(GPS gps) {
    if (gps.horizontalAccuracy > 30) {
      return;
    }

    // Clear history if > 1 minute since last update
    if ((gps.timestamp - getLastTimestamp()) > 60000L) {
      speedHistory.clear();
    }

    // Ignore updates less than 500 ms after the last accepted one.
    if ((gps.timestamp - getLastTimestamp()) < 500) {
      return;
    }

    // Ignore speeds above 100.
    double speed = (gps.rawSpeed >= 0) ? gps.rawSpeed : -1.0;
    if (speed > 100) {
      return;
    }

    // Update history
    if (speed >= 0) {
      speedHistory.add(speed);
      while (speedHistory.size() > 3) {
        speedHistory.poll(); // Remove head
      }
      if (speedHistory.size() < 3) {
        smoothedSpeed = -1;
      } else {
        smoothedSpeed = MedianFilter.median(speedHistory);
      }
    }

    lastGps = gps;
  }

  public double getSmoothedSpeed() {
    return smoothedSpeed;
  }

  private long getLastTimestamp() {
    return (lastGps != null) ? lastGps.timestamp : 0;
  }
}
