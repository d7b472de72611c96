package com.gallevo.sdk.database;

import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.utilities.ClassRegistry;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes data points that are already uploaded or that fall outside the retained drive window.
 * Points from the current partial trip are always kept.
 */
final class DatabaseCleanup implements Runnable {

  private DataPointDatabase database;

  public DatabaseCleanup(DataPointDatabase db) {
    database = db;
  }

  @Override
  public final void run() {

    final long currentTime = System.currentTimeMillis();
    int driveTimeInSecondsCount = 0;
    // 30 * 60 * 60 = 108000 seconds, which is 30 hours of summed drive time.
    long maxTripWindow = 30 * 60 * 60;

    // Remove data outside the max trip window:
    List<Trip> tripList = database.getValidTrips(
        0 /* Start Time */,
        currentTime /* End Time */,
        -1 /* Get all the trips */);
    long cutoffTime = 0;

    // Sums drive time from the last trip backwards. The cutoff is the end of the trip where the
    // sum first passes the window. For example, with 20 h and then 12 h, the sum is 32 h at the
    // second trip and its end becomes the cutoff. If the sum never passes the window, the cutoff
    // stays 0.
    for (int i = tripList.size() - 1; i >= 0; i--) {
      driveTimeInSecondsCount += tripList.get(i).driveTime;
      if (driveTimeInSecondsCount > maxTripWindow) {
        cutoffTime = tripList.get(i).timestampEnd;
        break;
      }
    }

    final ClientSnapshot clientSnapshot = database.getClientSnapshot();


    long beforePartialTrip = -1;
    // Don't delete data points for a partial trip
    List<PartialTrip> partialTrips = database.getDataPoints(PartialTrip.class, 0,
        System.currentTimeMillis(),
        /* Get All */ -1);
    if (!partialTrips.isEmpty()) {
      if (partialTrips.size() > 1) {
        SdkLogger.error(partialTrips.size() + " partial trips found. Expected only one");
      }
      // One millisecond before the last partial trip's timestamp, so the partial trip's first
      // point survives.
      beforePartialTrip = partialTrips.get(partialTrips.size() - 1).timestamp - 1;
    }

    ArrayList<Class> dataTypes = ClassRegistry.getDataPointClasses();

    // Data points that are part of the trip summary can be removed up to the end of the trip
    // whose summary was last uploaded.
    long tripSummaryTimestamp = clientSnapshot.getUploadWatermark(
        ClassRegistry.toDataType(TripSummary.class));

    // A watermark of 0 means no summary was uploaded. Otherwise, move it to the end of the latest
    // trip at or before the watermark.
    if (tripSummaryTimestamp != 0) {
      List<Trip> tripsLast = database.queryDataPoints(
          Trip.class, 0, tripSummaryTimestamp, 1, DataPointDatabase.SortOrder.DESCENDING);
      if (!tripsLast.isEmpty()) {
        tripSummaryTimestamp = tripsLast.get(0).timestampEnd;
      }
    }

    // Each type is deleted up to the later of the drive-window cutoff and its own watermark. A
    // type with no data type uses the cutoff alone.
    for (Class klass : dataTypes) {

      // The client snapshot has no upload watermark of its own, so its own timestamp is used
      // as the 'upload watermark' for the client snapshot.
      long uploadWatermark = (klass == ClientSnapshot.class)
          ? clientSnapshot.timestamp - 1
          : (TripSummary.isPartOfTripSummary(klass))
          ? Math.max(tripSummaryTimestamp, cutoffTime)
          : (ClassRegistry.toDataType(klass) != null)
          ? Math.max(
          cutoffTime,
          clientSnapshot.getUploadWatermark(ClassRegistry.toDataType(klass)))
          : cutoffTime;

      // Caps every type below the partial trip, even when its watermark is later.
      if (beforePartialTrip != -1) {
        uploadWatermark = Math.min(uploadWatermark, beforePartialTrip);
      }

      SdkLogger.debug("database cleanup " + klass + ":  " + uploadWatermark + " : ");
      database.deleteDataPoints(klass, uploadWatermark, 2000);
    }
  }
}
