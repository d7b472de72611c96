/*
 * Bundles a trip, its events and its trail points into one data point that is uploaded as a single
 * nested map. It also decides which data point classes belong to such a summary.
 */
package com.gallevo.sdk.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripSummary extends DataPoint{
    public Trip trip;
    public List<Event> events;
    public List<TripTrail> tripTrail;
    public boolean summaryOnly;

    @Override
    public Map<String, Object> asMapForUpload() {
        // Builds the map from the child objects only, under the keys "trip", "events", "trail" and
        // "summary_only"; the parent's own fields are not included. The trip, events and tripTrail
        // fields must all be non-null, or this throws NullPointerException.
        Map<String, Object> tripMap = new HashMap<String, Object>();
        tripMap.put("trip", trip.asMapForUpload());
        List<Map<String, Object>> eventList = new ArrayList<Map<String, Object>>();
        for (Event event: events) {
            eventList.add(event.asMapForUpload());
        }
        tripMap.put("events", eventList);
        // This local list hides the tripTrail field, so the loop below reads the field through
        // this.
        List<Map<String, Object>> tripTrail = new ArrayList<Map<String, Object>>();
        for (TripTrail trailPoint : this.tripTrail) {
            tripTrail.add(trailPoint.asMapForUpload());
        }
        tripMap.put("trail", tripTrail);
        tripMap.put("summary_only", summaryOnly);
        return tripMap;
    }

    /**
     * Estimate for the actual size of posting the tripSummary object to the server.
     **/
    @Override
    public int uploadSizeBytes() {
        // A fixed estimate of 153600 bytes (150 × 1024), however long the trip is.
        return 153600;
    }

    /**
     * Matches exact classes only, so a subclass of Trip or Event returns false.
     */
    public static boolean isPartOfTripSummary(Class<? extends DataPoint> classObj) {
        return (classObj == TripSummary.class) ||
                (classObj == Trip.class) ||
                (classObj == Event.class) ||
                (classObj == TripTrail.class);
    }

    public TripSummary() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because it compares getClass, a subclass instance is never equal to a TripSummary.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        TripSummary that = (TripSummary) obj;

        if (summaryOnly != that.summaryOnly) {
            return false;
        }
        if (!trip.equals(that.trip)) {
            return false;
        }
        if (!events.equals(that.events)) {
            return false;
        }
        return tripTrail.equals(that.tripTrail);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each component is folded in with the usual multiply-by-31 step, so the order of
        // components changes the result.
        result = 31 * result + trip.hashCode();
        result = 31 * result + events.hashCode();
        result = 31 * result + tripTrail.hashCode();
        result = 31 * result + (summaryOnly ? 1 : 0);
        return result;
    }

}
