package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Maps SDK's CameraUpdateFactory: camera moves to a position, to a point at a
 * zoom level, or to fit a box into a view.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float tileSize) {
                return cameraPosition;
            }
        };
    }

    /** Keeps the current tilt and bearing. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float tileSize) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        };
    }

    /**
     * Centres the box and takes the largest zoom at which it fits, seen from straight above with
     * north up, into width x height pixels less padding on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float tileSize) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
                double zoomX = Math.log((width - 2.0 * padding) / ((east - west) * tileSize)) / Math.log(2);
                double zoomY = Math.log((height - 2.0 * padding) / ((south - north) * tileSize)) / Math.log(2);
                return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), 0, 0);
            }
        };
    }
}
