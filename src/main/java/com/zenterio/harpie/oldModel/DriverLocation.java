/*
 * Holds one driver position fix: coordinates, accuracy in meters, a timestamp kept both as a
 * string and as epoch seconds, and reverse-geocoded address fields. Distance checks build a
 * temporary Location from lat/lon and measure to the given fix in meters. Freshness checks compare
 * time_long() with the current clock in seconds. The display string comes from
 * GeocodeAddressIntentService.displayLocation, which is_cacheable and toString also depend on.
 */
package com.zenterio.harpie.oldModel;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.services.GeocodeAddressIntentService;
import com.zenterio.harpie.singleton.TimeUtil;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DriverLocation extends BaseModel implements Serializable {

    private static final String TAG = "DriverLocation";

    /**
     * Accuracy limits in meters, compared with Location.getAccuracy values: up to 1500 lets a fix
     * be cached, and up to 200 counts as accurate.
     */
    public static final int ON_DEMAND_LOCATION_ACCURACY_THRESHOLD = 1500;
    public static final int DRIVER_LOCATION_ACCURACY_THRESHOLD = 200;
    /**
     * 6 * 60 * 60 = 21600 seconds, six hours; the nearby radius below is 5 * 1000 = 5000 meters.
     */
    private static final int STALE_LOCATION_TTL = 6 * 60 * 60;
    private static final int NEARBY_LOCATION_DISTANCE = 5 * 1000;
    private static final int APPROXIMATE_LOCATION_TIME_THRESHOLD = 60;
    private static final int APPROXIMATE_LOCATION_DISTANCE_THRESHOLD = 1000;

    public String located_at;
    /**
     * Epoch seconds; 0 means not yet derived from located_at, and time_long fills it in on demand.
     */
    private long located_at_long;
    public double lat;
    public double lon;
    public float accuracy;
    public String city;
    public String number;
    public String street;
    public String province;
    public String region;
    public String state;
    public String country;
    public Double rg_km;
    public Double rg_brg;

    /**
     * Location.getTime is in milliseconds, so dividing by 1000 stores seconds. located_at stays
     * null, which time_long never reads while located_at_long is non-zero.
     */
    public DriverLocation(Location location) {
        this.lat = location.getLatitude();
        this.lon = location.getLongitude();
        this.accuracy = location.getAccuracy();
        this.located_at_long = location.getTime() / 1000;
    }

    public DriverLocation() {

    }

    private boolean is_accurate() {
        return this.accuracy <= DRIVER_LOCATION_ACCURACY_THRESHOLD;
    }

    /**
     * True only when the fix is within 1000 meters and both this fix and the given one have
     * accuracy of at most 200 meters. A 300-meter distance with accuracies 50 and 150 passes, but
     * the same distance with accuracy 250 on either side fails.
     */
    public boolean is_approximate_location(Location location) {
        long current_time = System.currentTimeMillis() / 1000;
        long location_time = time_long();

        Location driverLocation = new Location("self");
        driverLocation.setLatitude(this.lat);
        driverLocation.setLongitude(this.lon);

        float distance = driverLocation.distanceTo(location);

        return distance <= APPROXIMATE_LOCATION_DISTANCE_THRESHOLD
                && is_accurate() && location.getAccuracy() <= DRIVER_LOCATION_ACCURACY_THRESHOLD;
    }

    /**
     * Within 5000 meters inclusive; accuracy plays no part.
     */
    public boolean is_nearby(Location location) {
        Location driverLocation = new Location("self");
        driverLocation.setLatitude(this.lat);
        driverLocation.setLongitude(this.lon);

        return driverLocation.distanceTo(location) <= NEARBY_LOCATION_DISTANCE;
    }

    /**
     * Copies only city, state and country; coordinates and the rg_km/rg_brg offsets keep their old
     * values.
     */
    public void reverse_geocode(DriverLocation driver_location) {
        this.city = driver_location.city;
        this.state = driver_location.state;
        this.country = driver_location.country;
    }

    public String default_location(boolean abbreviate_state) {
        return GeocodeAddressIntentService.displayLocation(city, state, rg_km, rg_brg, abbreviate_state);
    }

    /**
     * Sets both time forms together, so time_long returns the converted value without parsing
     * again.
     */
    public void set_time(String time) {
        this.located_at = time;
        this.located_at_long = TimeUtil.convertTimeToSeconds(time);
    }

    /**
     * Parses located_at once and caches the seconds. The cache only holds a non-zero result, so a
     * zero result is computed again on each call.
     */
    public long time_long() {

        if (this.located_at_long == 0) {
            this.located_at_long = TimeUtil.convertTimeToSeconds(this.located_at);
        }

        return this.located_at_long;
    }

    /**
     * Needs accuracy of at most 1500 meters and a non-empty unabbreviated display string.
     */
    public boolean is_cacheable() {
        return this.accuracy <= ON_DEMAND_LOCATION_ACCURACY_THRESHOLD && !TextUtils.isEmpty(default_location(false));
    }

    /**
     * Stale once at least 21600 seconds have passed; a fix stamped 06:00 is stale from exactly
     * 12:00.
     */
    public boolean is_stale(Context context) {
        long current_time = System.currentTimeMillis() / 1000;
        long location_time = time_long();

        return (current_time - location_time) >= STALE_LOCATION_TTL;
    }

    @Override
    public String toString() {
        return "driver_location  " + this.located_at + "  " + this.lat + "  " + this.lon + "  accuracy: " + this.accuracy + " distance: " + this.rg_km + " bearing: " + this.rg_brg + "  " + default_location(false);
    }

    //getters and setters
    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getLocated_at() {
        return located_at;
    }

    public void setLocated_at(String located_at) {
        this.located_at = located_at;
    }

    public long getLocated_at_long() {
        return located_at_long;
    }

    public void setLocated_at_long(long located_at_long) {
        this.located_at_long = located_at_long;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public Double getRg_brg() {
        return rg_brg;
    }

    public void setRg_brg(Double rg_brg) {
        this.rg_brg = rg_brg;
    }

    public Double getRg_km() {
        return rg_km;
    }

    public void setRg_km(Double rg_km) {
        this.rg_km = rg_km;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
