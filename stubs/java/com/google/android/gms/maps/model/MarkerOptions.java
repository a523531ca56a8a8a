package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions: where a marker goes, its image and the text of its info window.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
