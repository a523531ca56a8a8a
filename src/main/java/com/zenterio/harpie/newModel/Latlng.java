package com.zenterio.harpie.newModel;

import java.io.Serializable;

/**
 * A coordinate pair in degrees, as carried by tasks and inspection reports ("lat", "lng").
 */
public class Latlng implements Serializable {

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
