package com.zenterio.harpie.newModel;

import java.io.Serializable;

/**
 * The point a place hangs on: the centre of a radial place and the marker position of a shaped
 * one, in degrees ("lat", "lng").
 */
public class Anchor implements Serializable {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
