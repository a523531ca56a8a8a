/*
 * Serializable holder of a list of points, a Float radius and an anchor, each null until its
 * setter is called.
 */
package com.zenterio.harpie.newModel;

import java.io.Serializable;
import java.util.List;

public class Shape implements Serializable {
    /**
     * Java serialization of a shape needs the list, its Point elements and the Anchor to be
     * serializable.
     */
    private List<Point> points = null;

    private Float radius;
    private Anchor anchor;

    public Shape() {
    }

    public Float getRadius() {
        return radius;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }
}
