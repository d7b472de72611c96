// Stand-in for Google Play services' maps Marker (the served maps needs androidx): a marker kept by
// the stand-in GoogleMap, which draws it while it is visible and not removed.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onChange;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean visible;
    private float rotation;
    private float alpha = 1f;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
        onChange.run();
    }

    /**
     * Google Maps' Marker has setIcon but no getter for the icon.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        onChange.run();
    }

    /** Shows the title of a visible marker that has one. */
    public void showInfoWindow() {
        infoWindowShown = visible && title != null;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    /**
     * Google Maps' Marker offers no such query.
     */
    public boolean isRemoved() {
        return removed;
    }
}
