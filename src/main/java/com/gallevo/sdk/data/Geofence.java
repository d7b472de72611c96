/*
 * Data point for a circular region, named by an id and centred on a latitude and longitude.
 */
package com.gallevo.sdk.data;

/**
 * A circular region around a location; radius in metres.
 */
public class Geofence extends DataPoint {
    /**
     * Defaults to empty rather than null.
     */
    public String id = "";
    public double centerLatitude;
    public double centerLongitude;
    public double radius;

    public Geofence() {
    }

    @Override
    public int uploadSizeBytes() {
        return 48;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Geofence) {
            Geofence geofence = (Geofence) obj;
            return super.equals(obj) && String.valueOf(id).equals(String.valueOf(geofence.id)) &&
                    centerLatitude == geofence.centerLatitude &&
                    centerLongitude == geofence.centerLongitude && radius == geofence.radius;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The radius is left out of the hash but compared in equals, so geofences with the same id
        // and centre share a hash whatever their radius.
        return super.hashCode() ^ String.valueOf(id).hashCode() ^
                Double.valueOf(centerLatitude).hashCode() ^ Double.valueOf(centerLongitude).hashCode();
    }
}
