/*
 * Turns a stream of GPS fixes into a sparse trip trail by saving the points where the direction of
 * travel bends. onGps filters fixes by accuracy, time spacing and distance, and addSample
 * median-filters five raw positions. It then estimates a heading at the middle filtered point from
 * seven pairwise bearings and unwraps it into a continuous angle. addScoredSample median-smooths
 * those headings over eleven samples and scores each point by the absolute heading change between
 * samples ten apart. Runs of scores above the threshold are gathered by addPeakCandidate, and
 * emitPeaks saves the strongest point and every fifth neighbour through emitTrailPoint. The first
 * accepted fix replays points already stored in the database, and stopDetection pads and drains
 * the windows before saving a final point.
 */
package com.gallevo.sdk.accident;

import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.detection.stats.MedianFilter;
import com.gallevo.sdk.utilities.BoundedQueue;
import com.gallevo.sdk.utilities.GeoUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class TripTrailRecorder extends EventDetectorBase {

  // step between trail points emitted on either side of a peak
  private final static int NUM_NEIGHBOUR_CANDIDATES = 5;
  /**
   * Last trail point saved; emitTrailPoint skips a new point with the same timestamp, and
   * stopDetection uses it to decide whether the final fix is newer.
   */
  private TripTrail lastTrail;
  // whether the first half of the scored window has been checked for peaks
  private boolean initialized = false;
  /**
   * Reference for the spacing checks in isStablePoint; seedBuffers resets it to null so the seed
   * points, which carry the first fix's timestamp, do not make that fix fail the 500 ms check.
   */
  private GPS lastAcceptedGps; // last accepted GPS point
  /**
   * Raw heading from the previous unwrapHeading call, kept with the running unwrapped total in
   * headingAccumulator so that scores stay continuous across the 0/360 boundary.
   */
  private Double lastHeading = 0.0;
  private double headingAccumulator = 0.0;

  // max score in current peak
  private double maxPeakScore = -1;
  // index of peak in the current peak set
  private int peakIndex;

  // Latest acceptable GPS data point
  private GPS latestGps;

  // helper vectors to hold latitude and longitude history
  private BoundedQueue<Double> latitudes = new BoundedQueue<>(5, Double.class);
  private BoundedQueue<Double> longitudes = new BoundedQueue<>(5, Double.class);
  /**
   * Timestamps of the same raw fixes; the middle entry dates each median point.
   */
  private BoundedQueue<Long> timestamps = new BoundedQueue<>(5, Long.class);

  // median filtered GPS data
  private BoundedQueue<GpsSample> gpsSamples = new BoundedQueue<>(5, GpsSample.class);
  /**
   * Window for the 11-sample median of headings; addSample pre-fills seven entries when the second
   * filtered point arrives so that output starts early.
   */
  private BoundedQueue<ScoredSample> smoothedSamples = new BoundedQueue<>(11, ScoredSample.class);
  /**
   * Smoothed headings; once 21 entries are held, the heading change between positions 5 and 15
   * scores the centre point.
   */
  private BoundedQueue<ScoredSample> scoredSamples = new BoundedQueue<>(21, ScoredSample.class);
  /**
   * Scratch space for the seven bearings whose circular median gives the heading at the centre
   * filtered point.
   */
  private double[] bearings = new double[7];

  // Thresholds
  private double peakThreshold = Math.min(7, 30);

  // Points and scores of the current peak
  private List<Double> peakScores = new ArrayList<>();
  private List<ScoredSample> peakPoints = new ArrayList<>();

  /**
   * First usable fix; while it is null, onGps runs its start-up replay, and once it is set that
   * branch is not entered again.
   */
  private GPS firstGps;

  public TripTrailRecorder(DataPointDatabase dataPointDatabase, LocalBroadcastManager lbm,
      long tripStartTs) {
    super(dataPointDatabase, lbm, tripStartTs);
  }

  @Override
  public final void onMotion(Motion motion) {
  }

  @Override
  public final void onGps(GPS gps) {
    // Fixes with accuracy worse than 65 are dropped before anything else, including the start-up
    // branch.
    if (gps == null || gps.horizontalAccuracy > 65) {
      return;
    }

    if (firstGps == null) {
      // The two zero-position seeds make the five-point raw window fill after three real fixes
      // instead of five.
      seedBuffers(gps);
      // Replays the fixes stored from trip start up to just before this one, plus this one; the
      // first with accuracy within 65 becomes the trail's first point, using its own GPS course as
      // the heading.
      List<GPS> gpsList = database.getGpsPoints(tripStartTimestamp, gps.timestamp - 1);
      gpsList.add(gps);
      for (GPS g : gpsList) {
        if (firstGps == null && g.horizontalAccuracy <= 65) {
          emitTrailPoint(toScoredSample(g));
          firstGps = g;
        }
        // The stability check still applies to every replayed point, including the one just saved
        // as the first trail point.
        if (isStablePoint(g)) {
          addSample(g);
        }
      }
    } else if (isStablePoint(gps)) {
      addSample(gps);
      // latestGps is set only on later calls, so a trip whose only stable points came through the
      // replay leaves it null and stopDetection takes its replay path.
      latestGps = gps;
    }
  }

  private void addSample(GPS gps) {
    lastAcceptedGps = gps;

    latitudes.add(gps.latitude);
    longitudes.add(gps.longitude);
    timestamps.add(gps.timestamp);

    // Once five raw fixes are held, the median latitude and longitude form one filtered point,
    // dated by the middle fix (index 2).
    if (longitudes.getItems().size() >= 5) {

      // Output the median filtered location point
      GpsSample gpsSample = new GpsSample();
      gpsSample.latitude = MedianFilter.median(latitudes.getItems());
      gpsSample.longitude = MedianFilter.median(longitudes.getItems());
      gpsSample.timestamp = timestamps.getItems().get(2);
      gpsSamples.add(gpsSample);

      // When the second filtered point arrives, seven entries are pushed: five zero-score copies
      // of the first point, then both points with their unwrapped bearing, giving the 11-sample
      // median history before the five-point heading path starts.
      if (gpsSamples.getItems().size() == 2) {
        if (gpsSamples.getItems().size() >= 2) {
          GpsSample p1 = gpsSamples.getItems().get(0);
          GpsSample p2 = gpsSamples.getItems().get(1);
          double heading = GeoUtils.bearing(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
          for (int i = 0; i < 5; i++) {
            ScoredSample sample = makeScoredSample(0, p1);
            smoothedSamples.add(sample);
          }
          for (int i = 0; i < 2; i++) {
            ScoredSample sample =
                makeScoredSample(unwrapHeading(heading), gpsSamples.getItems().get(i));
            smoothedSamples.add(sample);
          }
        }
      }
    }

    // With five filtered points mid is 2, and the seven bearings use the pairs (1,2), (2,3),
    // (0,2), (2,4), (0,3), (1,4) and (1,3), each touching or spanning the centre.
    if (gpsSamples.getItems().size() >= 5) {
      LinkedList<GpsSample> data = gpsSamples.getItems();
      int mid = data.size() / 2;

      double h11 =
          GeoUtils.bearing(data.get(mid - 1).latitude, data.get(mid - 1).longitude,
              data.get(mid).latitude, data.get(mid).longitude);
      double h21 =
          GeoUtils.bearing(data.get(mid).latitude, data.get(mid).longitude,
              data.get(mid + 1).latitude, data.get(mid + 1).longitude);
      double h12 =
          GeoUtils.bearing(data.get(mid - 2).latitude, data.get(mid - 2).longitude,
              data.get(mid).latitude, data.get(mid).longitude);
      double h22 =
          GeoUtils.bearing(data.get(mid).latitude, data.get(mid).longitude,
              data.get(mid + 2).latitude, data.get(mid + 2).longitude);
      double h13 =
          GeoUtils.bearing(data.get(mid - 2).latitude, data.get(mid - 2).longitude,
              data.get(mid + 1).latitude, data.get(mid + 1).longitude);
      double h23 =
          GeoUtils.bearing(data.get(mid - 1).latitude, data.get(mid - 1).longitude,
              data.get(mid + 2).latitude, data.get(mid + 2).longitude);
      double h33 =
          GeoUtils.bearing(data.get(mid - 1).latitude, data.get(mid - 1).longitude,
              data.get(mid + 1).latitude, data.get(mid + 1).longitude);
      bearings[0] = h11;
      bearings[1] = h21;
      bearings[2] = h12;
      bearings[3] = h22;
      bearings[4] = h13;
      bearings[5] = h23;
      bearings[6] = h33;

      final double medianHeading = MedianFilter.circularMedian(bearings);

      // The heading is unwrapped before it is stored, so subtracting two scores later gives the
      // turn angle between them.
      final ScoredSample scoredSample =
          makeScoredSample(unwrapHeading(medianHeading), gpsSamples.getItems().get(
              gpsSamples.getItems().size() / 2));
      addScoredSample(scoredSample);
    }
  }

  private void addScoredSample(ScoredSample sample) {
    smoothedSamples.add(sample);
    // Eleven smoothed headings give one median score, placed at the location and time of the
    // centre entry (index 5).
    if (smoothedSamples.getItems().size() >= 11) {

      LinkedList<ScoredSample> data = smoothedSamples.getItems();
      List<Double> samples = new ArrayList<>();
      for (ScoredSample s : data) {
        samples.add(s.score);
      }
      double score = MedianFilter.median(samples);

      ScoredSample out = new ScoredSample();
      int mid = data.size() / 2;
      out.latitude = data.get(mid).latitude;
      out.longitude = data.get(mid).longitude;
      out.timestamp = data.get(mid).timestamp;
      out.score = score;
      scoredSamples.add(out);
    }

    // Score is the absolute change in smoothed heading across ten samples, e.g. 40 at index 5 and
    // 95 at index 15 scores 55 at index 10, above the threshold of 7.
    if (scoredSamples.getItems().size() >= 21) {
      int mid = scoredSamples.getItems().size() / 2;
      double score =
          Math.abs(scoredSamples.getItems().get(mid - 5).score
              - scoredSamples.getItems().get(mid + 5).score);
      ScoredSample midSample = scoredSamples.getItems().get(mid);

      // The first full window also submits indices 1 to 10, all with the centre's score, so the
      // early part of the trip can form a peak; later calls submit only the centre.
      if (!initialized) {
        for (int i = 1; i < 11; i++) {
          addPeakCandidate(score, scoredSamples.getItems().get(i));
        }
        initialized = true;
      } else {
        addPeakCandidate(score, midSample);
      }
    }
  }

  private void addPeakCandidate(double score, ScoredSample midSample) {
    // Consecutive scores above the threshold build one peak run and remember the position of its
    // highest score; the first score at or below it closes the run and emits it.
    if (score > peakThreshold) {
      peakPoints.add(midSample);
      peakScores.add(score);
      if (maxPeakScore < score) {
        maxPeakScore = score;
        peakIndex = peakPoints.size() - 1;
      }
    } else {
      // emit curve
      if (!peakPoints.isEmpty()) {
        emitPeaks();
        peakPoints.clear();
        peakScores.clear();
        maxPeakScore = -1.0;
      }
    }
  }

  private void seedBuffers(GPS firstGps) {
    // Seed points go straight into addSample, so they bypass isStablePoint.
    for (int i = 0; i < 2; i++) {
      GPS seedPoint = new GPS();
      seedPoint.latitude = 0;
      seedPoint.longitude = 0;
      seedPoint.horizontalAccuracy = firstGps.horizontalAccuracy;
      seedPoint.timestamp = firstGps.timestamp;
      seedPoint.course = 0;
      addSample(seedPoint);
    }
    lastAcceptedGps = null;
  }

  private static ScoredSample makeScoredSample(double heading, GpsSample p1) {
    ScoredSample sample = new ScoredSample();
    sample.latitude = p1.latitude;
    sample.longitude = p1.longitude;
    sample.timestamp = p1.timestamp;
    sample.score = heading;
    return sample;
  }

  /**
   * Saves the highest-scoring point, then steps outward five positions at a time on both sides
   * until both ends pass the run; e.g. 12 points with the maximum at index 3 save indices 3 and 8.
   */
  private void emitPeaks() {
    if (peakScores.get(peakIndex) > 7.0) {
      ScoredSample peak = peakPoints.get(peakIndex);
      // have peak here.
      emitTrailPoint(peak);
      int left = peakIndex - NUM_NEIGHBOUR_CANDIDATES;
      int right = peakIndex + NUM_NEIGHBOUR_CANDIDATES;
      while (!(left < 0 && right >= peakPoints.size())) {
        if (left >= 0) {
          peak = peakPoints.get(left);
          emitTrailPoint(peak);
        }
        if (right < peakPoints.size()) {
          peak = peakPoints.get(right);
          emitTrailPoint(peak);
        }
        left -= NUM_NEIGHBOUR_CANDIDATES;
        right += NUM_NEIGHBOUR_CANDIDATES;
      }
    }
  }

  private void emitTrailPoint(ScoredSample sample) {
    TripTrail trail = new TripTrail();
    trail.timestamp = sample.timestamp;
    trail.latitude = sample.latitude;
    trail.longitude = sample.longitude;
    // The course is the score cast to int: an unwrapped heading for median points or the raw GPS
    // course for direct points, so it may lie outside 0 to 360.
    trail.course = (int) sample.score;
    // Only a repeat of the immediately previous timestamp is skipped; an earlier timestamp can
    // still be saved again.
    if (lastTrail == null || lastTrail.timestamp != trail.timestamp) {
      database.saveTripTrail(trail);
      lastTrail = trail;
    }
  }

  private static ScoredSample toScoredSample(GPS gps) {
    ScoredSample sample = new ScoredSample();
    sample.latitude = gps.latitude;
    sample.longitude = gps.longitude;
    sample.timestamp = gps.timestamp;
    sample.score = gps.course;
    return sample;
  }

  // Accumulates headings so that consecutive values never jump by more than 180 degrees.
  private double unwrapHeading(double heading) {
    // E.g. a last heading of 350 and a new one of 10 give a delta of -340, which becomes +20; the
    // first call starts from 0, so a first heading of 270 yields -90.
    final double headingDelta = heading - lastHeading;
    double newAccumulator = headingAccumulator;
    if (headingDelta < -180) {
      newAccumulator += 360;
    } else if (headingDelta > 180) {
      newAccumulator -= 360;
    }
    newAccumulator += headingDelta;

    lastHeading = heading;
    headingAccumulator = newAccumulator;

    return newAccumulator;
  }

  @Override
  public final void stopDetection(long currentTime) {
    // Without a later stable point, the stored fixes are replayed: the 1st, 11th, 21st and so on
    // are saved, plus the last; meeting a fix with accuracy worse than 65 returns at once, keeping
    // the points already saved.
    if (latestGps == null) {
      List<GPS> gpsList = database.getGpsPoints(tripStartTimestamp, currentTime);
      GPS end = null;
      int count = 0;
      for (GPS g : gpsList) {
        end = g;
        if (g.horizontalAccuracy > 65) {
          return;
        }
        if (count % 10 == 0) {
          emitTrailPoint(toScoredSample(g));
        }
        count++;
      }
      if (end != null) {
        emitTrailPoint(toScoredSample(end));
      }
      return;
    } else {
      if (latestGps != null) {
        // Seeding again, then feeding two headed samples and five zero-score copies of the last
        // filtered point through addScoredSample, pushes the final centre positions into the
        // scoring windows.
        seedBuffers(latestGps);
        if (gpsSamples.getItems().size() >= 5) {
          GpsSample p1 = gpsSamples.getItems().get(gpsSamples.getItems().size() - 1);
          GpsSample p2 = gpsSamples.getItems().get(gpsSamples.getItems().size() - 2);
          double heading = GeoUtils.bearing(p2.latitude, p2.longitude, p1.latitude, p1.longitude);
          for (int i = 3; i < 5; i++) {
            ScoredSample sample =
                makeScoredSample(unwrapHeading(heading), gpsSamples.getItems().get(i));
            addScoredSample(sample);
          }
          for (int i = 0; i < 5; i++) {
            ScoredSample sample = makeScoredSample(0, p1);
            addScoredSample(sample);
          }
        }
        // The second half of the window, indices 11 to 20, is submitted with the current centre's
        // score, matching the first-window case.
        if (scoredSamples.getItems().size() >= 21) {
          int pos = scoredSamples.getItems().size();
          int mid = pos / 2;
          double score =
              Math.abs(scoredSamples.getItems().get(mid - 5).score
                  - scoredSamples.getItems().get(mid + 5).score);
          for (int i = scoredSamples.getItems().size() / 2 + 1; i < pos; i++) {
            addPeakCandidate(score, scoredSamples.getItems().get(i));
          }
        }
      }
    }

    // Emit the pending peak.
    if (!peakPoints.isEmpty()) {
      emitPeaks();
      peakPoints.clear();
      peakScores.clear();
      maxPeakScore = -1.0;
    }

    // Also emit the latest accepted point if it is newer than the last trail point.
    if (latestGps.timestamp <= currentTime && lastTrail != null
        && lastTrail.timestamp < latestGps.timestamp) {
      // latestGps is non-null here because the null case returned earlier; nothing is saved while
      // no trail point exists yet.
      emitTrailPoint(toScoredSample(latestGps));
    }
  }

  // A point is stable if it is accurate and far enough in time and space from the last one.
  private boolean isStablePoint(GPS gps) {
    // The accuracy limit here is 30, stricter than the 65 used for saving points directly; both
    // spacing checks must pass, so a fix 800 ms later but only 3 away by GeoUtils.distance is
    // rejected.
    if (gps.horizontalAccuracy > 30) {
      return false;
    }
    boolean diffBasedCheck = lastAcceptedGps == null
        || gps.timestamp - lastAcceptedGps.timestamp >= 500L;
    boolean distanceBasedCheck = lastAcceptedGps == null
        || GeoUtils.distance(lastAcceptedGps.latitude, lastAcceptedGps.longitude,
            gps.latitude, gps.longitude) > 5.0;
    return diffBasedCheck && distanceBasedCheck;
  }

  private static class GpsSample {
    double latitude;
    double longitude;
    long timestamp;
  }

  private static class ScoredSample {
    double latitude;
    double longitude;
    long timestamp;
    double score;
  }
}
