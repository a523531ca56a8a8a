package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions: where a marker goes and the text of its info window.
 */
public final class MarkerOptions {

    LatLng position;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
