package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Maps SDK's CameraUpdate: a camera move, made by CameraUpdateFactory and applied
 * by GoogleMap.animateCamera.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera position after the move, from the current one. tileSize is the width in pixels
     * of the whole world at zoom level 0.
     */
    abstract CameraPosition apply(CameraPosition current, float tileSize);
}
