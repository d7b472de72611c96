// Stand-in for Google Play services' maps MarkerOptions (the served maps needs androidx).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    boolean visible = true;

    public MarkerOptions position(LatLng latlng) {
        this.position = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Only the title is shown in this stand-in's info window. */
    public MarkerOptions snippet(String snippet) {
        // The snippet is dropped, unlike Google Maps, which keeps it for getSnippet.
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
