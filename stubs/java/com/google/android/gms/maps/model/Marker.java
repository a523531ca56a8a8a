package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Marker: a marker on the map, made by GoogleMap.addMarker from its
 * options. Only visible markers can be tapped.
 */
public final class Marker {

    private final LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
