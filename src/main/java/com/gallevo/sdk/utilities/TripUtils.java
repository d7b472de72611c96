/*
 * Assembles and measures trip data from the data point database. buildTripSummary pairs a trip
 * with its events and with a trail from buildTripTrail, which extends the stored trail with nearby
 * accurate GPS fixes and event endpoints. Two distance methods sum point-to-point distances, one
 * over stored trail points and one over GPS fixes. Other helpers save a trip after possibly
 * recording an accident debug timestamp, and build a 1-second high-accuracy location request.
 */
package com.gallevo.sdk.utilities;

import com.google.android.gms.location.LocationRequest;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.detection.accident.AccidentReport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TripUtils {
    /**
     * The events and the trail both cover the span from the trip's start timestamp to its end
     * timestamp.
     */
    public static TripSummary buildTripSummary(Trip trip, DataPointDatabase dataPointDatabase) {
        TripSummary tripSummary = new TripSummary();
        tripSummary.timestamp = trip.timestamp;
        tripSummary.trip = trip;
        tripSummary.events = dataPointDatabase.getEvents(trip.timestamp, trip.timestampEnd);
        tripSummary.tripTrail = buildTripTrail(dataPointDatabase, trip.timestamp, trip.timestampEnd);
        return tripSummary;
    }

    /**
     * The debug timestamp is set to the trip's end only when some event in the trip passes
     * isNotFakeAccident. The trip is saved in every case, after that check.
     */
    public static void applyAccidentDebugTimestamp(SdkPreferences prefs, DataPointDatabase dataPointDatabase, Trip trip) {
        List<Event> events = dataPointDatabase.getEvents(trip.timestamp, trip.timestampEnd);
        boolean hasRealAccident = false;
        for (Event event : events) {
            if (AccidentReport.isNotFakeAccident(event)) {
                hasRealAccident = true;
                break;
            }
        }
        if (hasRealAccident) {
            long timestamp = trip.timestampEnd;
            SdkLogger.debug("Set debug timestamp on accident: %d", timestamp);
            prefs.setDebugTimestamp(timestamp);
        }
        dataPointDatabase.saveTrip(trip);
    }

    /**
     * Sums distances between consecutive stored trail points in the order the database returns
     * them; fewer than two points give 0.
     */
    public static double computeTripDistance(DataPointDatabase dataPointDatabase, Trip trip) {
        List<TripTrail> tripTrailPoints =
                dataPointDatabase.getTripTrails(trip.timestamp, trip.timestampEnd);
        double tripDistance = 0;
        for (int i = 1; i < tripTrailPoints.size(); i++) {
            tripDistance += GeoUtils.distance(tripTrailPoints.get(i - 1).latitude,
                    tripTrailPoints.get(i - 1).longitude,
                    tripTrailPoints.get(i).latitude,
                    tripTrailPoints.get(i).longitude);
        }
        return tripDistance;
    }

    /**
     * Sums distances between consecutive stored GPS fixes. Fewer than two fixes give 0.
     */
    public static double calculateDistance(DataPointDatabase dataPointDatabase, Trip trip) {
        List<GPS> gpsPoints = dataPointDatabase.getGpsPoints(trip.timestamp, trip.timestampEnd);
        double tripDistance = 0;
        for (int i = 1; i < gpsPoints.size(); i++) {
            tripDistance += GeoUtils.distance(gpsPoints.get(i - 1).latitude,
                    gpsPoints.get(i - 1).longitude,
                    gpsPoints.get(i).latitude,
                    gpsPoints.get(i).longitude);
        }
        return tripDistance;
    }

    /**
     * Only the empty string becomes null; null and all other values are returned as they are.
     */
    public static String nullIfEmpty(String str) {
        return "".equals(str) ? null : str;
    }

    /**
     * Asks for high-accuracy fixes every 1000 ms, with the fastest rate also set to 1000 ms.
     */
    public static LocationRequest createLocationRequest() {
        return new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000L)
                .setFastestInterval(1000L);
    }

    /**
     * Starts from the stored trail points for the span and looks for extra GPS fixes outside them.
     * It searches before the first trail point and after the last one, or across the whole span
     * when there is no stored trail.
     */
    public static List<TripTrail> buildTripTrail(DataPointDatabase dataPointDatabase, long startTimestamp, long endTimestamp) {
        List<TripTrail> tripTrailPoints = dataPointDatabase.getTripTrails(startTimestamp, endTimestamp);

        List<GPS> gpsBeforeFirst, gpsAfterLast;
        if (tripTrailPoints.isEmpty()) {
            gpsAfterLast = gpsBeforeFirst = dataPointDatabase.getGpsPoints(startTimestamp, endTimestamp);
        } else {
            gpsBeforeFirst = dataPointDatabase.getGpsPoints(startTimestamp, tripTrailPoints.get(0).timestamp - 1);
            gpsAfterLast = dataPointDatabase.getGpsPoints(tripTrailPoints.get(tripTrailPoints.size() - 1).timestamp + 1, endTimestamp);
        }

        GPS firstPoint, lastPoint;
        firstPoint = null; lastPoint = null;
        // The first fix in list order with accuracy 30 or better becomes the new start, and the
        // last such fix in the after list becomes the new end. With no stored trail and only one
        // good fix, that fix is added at both ends.
        for (int i = 0; i < gpsBeforeFirst.size(); ++i) {
            if (gpsBeforeFirst.get(i).horizontalAccuracy <= 30) {
                firstPoint = gpsBeforeFirst.get(i);
                break;
            }
        }
        for (int i = gpsAfterLast.size() - 1; i >= 0; --i) {
            if (gpsAfterLast.get(i).horizontalAccuracy <= 30) {
                lastPoint = gpsAfterLast.get(i);
                break;
            }
        }

        if (firstPoint != null) {
            TripTrail tripTrailPoint = TripTrail.getTripTrailPoint(firstPoint);
            tripTrailPoints.add(0, tripTrailPoint);
        }
        if (lastPoint != null) {
            TripTrail tripTrailPoint = TripTrail.getTripTrailPoint(lastPoint);
            tripTrailPoints.add(tripTrailPoint);
        }

        // Add the start and end locations of known events, then sort by timestamp.
        if (!tripTrailPoints.isEmpty()) {
            for (Event event : dataPointDatabase.getEvents(startTimestamp, endTimestamp)) {
                // Only events whose type ClassRegistry maps contribute, and each gives two points:
                // its start location and its end location.
                if (ClassRegistry.toEventType(event.eventType) != null) {
                    TripTrail startPoint = new TripTrail();
                    startPoint.timestamp = event.timestamp;
                    startPoint.latitude = event.latitudeStart;
                    startPoint.longitude = event.longitudeStart;
                    tripTrailPoints.add(startPoint);

                    TripTrail endPoint = new TripTrail();
                    endPoint.timestamp = event.timestampEnd;
                    endPoint.latitude = event.latitudeEnd;
                    endPoint.longitude = event.longitudeEnd;
                    tripTrailPoints.add(endPoint);
                }
            }
            // Collections.sort is stable, so points with equal timestamps keep the order they were
            // added in.
            Collections.sort(tripTrailPoints, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    TripTrail point1 = (TripTrail)o1;
                    TripTrail point2 = (TripTrail)o2;
                    if (point1.timestamp < point2.timestamp) {
                        return -1;
                    } else if (point1.timestamp == point2.timestamp) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return tripTrailPoints;
    }

}
