/*
 * Loads the stored data points of one data type within a time range so they can be uploaded. Trip
 * and TripSummary types are read from the database as trips, and each trip becomes a TripSummary
 * carrying the caller's summaryOnly flag. Every other type is looked up in ClassRegistry and read
 * directly as instances of its class.
 */
package com.gallevo.sdk.upload;

import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.ClassRegistry;
import com.gallevo.sdk.utilities.TripUtils;

import java.util.ArrayList;
import java.util.List;

public final class DataPointFetcher {

  private final DataPointDatabase dataStore;

  public DataPointFetcher(DataPointDatabase dataStore) {
    this.dataStore = dataStore;
  }

  public List<? extends DataPoint> fetchDataPoints(ZDRDataType type, long fromTs, long toTs,
                                                   int limit, boolean summaryOnly) {
    List<? extends DataPoint> dataPoints;

    // Both Trip and TripSummary yield TripSummary objects, so the list holds summaries even when
    // Trip is requested.
    if (type == ZDRDataType.TripSummary || type == ZDRDataType.Trip) {
      dataPoints = new ArrayList<TripSummary>();
      List<Trip> trips = dataStore.getTrips(fromTs, toTs, limit);
      for (Trip trip : trips) {
        TripSummary summary = TripUtils.buildTripSummary(trip, dataStore);
        summary.summaryOnly = summaryOnly;
        ((List<TripSummary>) dataPoints).add(summary);
      }
    } else {
      Class<? extends DataPoint> classObj = ClassRegistry.getDataPointClass(type);
      if (classObj != null) {
        dataPoints = dataStore.getDataPoints(classObj, fromTs, toTs, limit);
      } else {
        new IllegalStateException(
            "Unable to fetch data points of unknown type: " + type.name());
        // An unregistered type yields an empty list, which UploadScheduler treats as nothing left
        // to upload for that type.
        dataPoints = new ArrayList<DataPoint>();
      }
    }
    return dataPoints;
  }
}
