/*
 * Keeps timestamped points newest first and drops any that fall more than the window behind the
 * newest one. add inserts in order and trims, and getPointsBetween reads a time range back oldest
 * first. All public methods lock on the instance.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.Timestamped;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class TimeWindowBuffer<TDataPoint extends Timestamped> {
  private int windowMillis;
  private LinkedList<TDataPoint> points;
  private final Class<? extends TDataPoint> dataPointClass;
    
  public TimeWindowBuffer(int windowSeconds, Class<TDataPoint> dataPointClass) {
    this.windowMillis = windowSeconds * 1000;
    this.dataPointClass = dataPointClass;
    points = new LinkedList<>();
  }
  
  public synchronized void add(TDataPoint point) {
    if (point == null) {
      new IllegalStateException("Null datapoint: " + dataPointClass.getName());
      return;
    }

    // Add in decreasing order of timestamp.
    ListIterator<TDataPoint> it = points.listIterator();
    int place = 0;
    // The scan passes only strictly newer points, so a point with an equal timestamp goes in
    // before the existing ones.
    while (it.hasNext() && it.next().getTimestamp() > point.getTimestamp()) {
      place++;
    }

    points.add(place, point);

    try {
      // Trimming measures from the newest point, not from the one just added. With a 10 s window
      // and the newest point at 100000, a point at 89999 is removed and one at 90000 is kept. An
      // added point already older than the window is removed at once.
      long thresholdMillis = points.getFirst().getTimestamp() - windowMillis;
      while ((points.getLast().getTimestamp()) < thresholdMillis) {
        points.removeLast();
      }
    } catch (NoSuchElementException e) {
      SdkLogger.debug("Illegal state: " + e.getMessage());
    }
  }
  
  public synchronized LinkedList<TDataPoint> getPoints() {
    return this.points;
  }
  
  public synchronized List<TDataPoint> getPointsBetween(long fromMillis, long toMillis) {
    return getPointsBetween(fromMillis, toMillis, true, true);
  }

  public synchronized List<TDataPoint> getPointsBetween(long fromMillis, long toMillis,
      boolean inclusiveFrom, boolean inclusiveTo) {
    List<TDataPoint> results = new ArrayList<>();

    // The break relies on the descending order that add keeps. Inserting at index 0 reverses that
    // order, so points 30, 20 and 10 with an inclusive range of 10 to 25 give [10, 20].
    for (TDataPoint point : points) {
      if (point.getTimestamp() < fromMillis) {
        break; // Elements are in the decreasing order of timestamp, no need to
               // iterate.
      } else if (point.getTimestamp() <= toMillis) {
        if ((inclusiveFrom || point.getTimestamp() != fromMillis)
            && (inclusiveTo || point.getTimestamp() != toMillis)) {
          // Add in the order of increasing timestamp.
          results.add(0, point);
        } // else ignore point.
      } // else ignore point.
    }

    return results;
  }
}
