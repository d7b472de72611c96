// Stand-in for Google Play services' maps UiSettings (the served maps needs androidx): the map's
// control switches; the plain map view of this stand-in has no controls, so nothing is kept.
package com.google.android.gms.maps;

/**
 * Every switch is ignored here, unlike Google Maps, which shows or hides that control or gesture.
 */
public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
