package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap: a map without tiles that keeps what is put on it
 * (markers, circles, polygons), its camera position, map type and my-location layer. A tap on its
 * view within reach of a visible marker goes to the marker click listener; when there is none or
 * it returns false, the camera centres on the marker.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** World width in dp at zoom level 0, and the zoom range of the map. */
    private static final float TILE_SIZE_DP = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** How far from a marker, in dp, a tap still reaches it. */
    private static final float TAP_REACH_DP = 24;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    /** Moves the camera at once; the zoom is kept within the map's range. */
    public void animateCamera(CameraUpdate update) {
        CameraPosition next = update.apply(cameraPosition, tileSize());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        cameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setContentDescription(String description) {
        view.setContentDescription(description);
    }

    /**
     * A tap at x, y of the map's view: picks the nearest visible marker within reach.
     */
    void onTap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        Marker nearest = null;
        double nearestDistance = TAP_REACH_DP * density;
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            float[] point = toScreen(marker.getPosition());
            double distance = Math.hypot(point[0] - x, point[1] - y);
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return;
        }
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(nearest)) {
            cameraPosition = new CameraPosition(nearest.getPosition(), cameraPosition.zoom,
                    cameraPosition.tilt, cameraPosition.bearing);
        }
    }

    private float tileSize() {
        return TILE_SIZE_DP * view.getResources().getDisplayMetrics().density;
    }

    /** Where a point shows in the view: the camera target in the middle, turned by the bearing. */
    private float[] toScreen(LatLng point) {
        double worldSize = tileSize() * Math.pow(2, cameraPosition.zoom);
        double dx = (Projection.worldX(point.longitude) - Projection.worldX(cameraPosition.target.longitude)) * worldSize;
        double dy = (Projection.worldY(point.latitude) - Projection.worldY(cameraPosition.target.latitude)) * worldSize;
        // The shorter way round the world.
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double angle = Math.toRadians(-cameraPosition.bearing);
        double sx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double sy = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new float[]{(float) (view.getWidth() / 2.0 + sx), (float) (view.getHeight() / 2.0 + sy)};
    }
}
