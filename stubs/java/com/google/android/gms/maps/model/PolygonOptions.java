package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Maps SDK's PolygonOptions: the corners of a polygon, in order, with its outline
 * and fill colours.
 */
public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();
    /**
     * In this stub the outline colour and width start at 0; the Maps SDK's defaults are a black
     * outline 10 pixels wide.
     */
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public PolygonOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
