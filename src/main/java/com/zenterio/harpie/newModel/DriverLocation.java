package com.zenterio.harpie.newModel;

import android.location.Location;

import com.zenterio.harpie.services.GeocodeAddressIntentService;

/**
 * A position of the driver with the place it was reverse geocoded to: city, state (abbreviated),
 * province and country, and, when the place names were borrowed from a nearby earlier fix, the
 * distance (rg_km) and bearing (rg_brg, degrees clockwise from north) from that fix to this one.
 */
public class DriverLocation {

    /**
     * Metres; a fix with a larger accuracy radius is not trusted to match another one.
     */
    private static final int DRIVER_LOCATION_ACCURACY_THRESHOLD = 200;
    /**
     * Metres within which two accurate fixes count as the same place.
     */
    private static final int APPROXIMATE_LOCATION_DISTANCE_THRESHOLD = 1000;
    /**
     * Metres within which another fix's place names may still describe this one.
     */
    private static final int NEARBY_LOCATION_DISTANCE = 5 * 1000;

    private double latitude;
    private double longitude;
    private float accuracy;
    private float speed;
    private String time;
    public String city;
    public String state;
    private String province;
    public String country;
    private Double rg_km;
    public Double rg_brg;

    /**
     * Takes city, state and country from driver_location, an earlier fix that was reverse
     * geocoded, and records how far (km) and in which direction this fix lies from it. For
     * example, a fix 16.1 km east of one in "Springfield, IL" then reads "10.0 mi E of
     * Springfield, IL".
     */
    public void reverse_geocode(DriverLocation driver_location) {
        this.city = driver_location.city;
        this.state = driver_location.state;
        this.country = driver_location.country;

        float[] results = new float[2];
        Location.distanceBetween(driver_location.latitude, driver_location.longitude, this.latitude, this.longitude, results);
        this.rg_km = results[0] / 1000.0;
        // distanceBetween gives the bearing in -180..180; it is kept as 0..360.
        this.rg_brg = (results[1] + 360.0) % 360.0;
    }

    /**
     * True when location is at most 1000 m from this fix and both fixes are accurate to 200 m or
     * better, so this fix's place names hold for it too.
     */
    public boolean isAppropriateLocation(Location location) {
        return distanceTo(location) <= APPROXIMATE_LOCATION_DISTANCE_THRESHOLD
                && this.accuracy <= DRIVER_LOCATION_ACCURACY_THRESHOLD
                && location.getAccuracy() <= DRIVER_LOCATION_ACCURACY_THRESHOLD;
    }

    /**
     * True when location is at most 5000 m from this fix, whatever the accuracy of either.
     */
    public boolean is_nearby(Location location) {
        return distanceTo(location) <= NEARBY_LOCATION_DISTANCE;
    }

    /**
     * The place as shown to the driver, e.g. "Springfield, IL" or "10.0 mi E of Springfield, IL",
     * with the distance in km when metric is true; "" when no state is known.
     */
    public String default_location(boolean metric) {
        return GeocodeAddressIntentService.displayLocation(city, state, rg_km, rg_brg, metric);
    }

    private float distanceTo(Location location) {
        Location driverLocation = new Location("self");
        driverLocation.setLatitude(this.latitude);
        driverLocation.setLongitude(this.longitude);
        return driverLocation.distanceTo(location);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Double getRg_km() {
        return rg_km;
    }

    public Double getRg_brg() {
        return rg_brg;
    }

    public void setRg_brg(Double rg_brg) {
        this.rg_brg = rg_brg;
    }
}
