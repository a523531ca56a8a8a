package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how often and from which sources
 * {@link FusedLocationProviderClient} asks Android's LocationManager for fixes.
 */
public class LocationRequest {

    /** GPS as well as the network provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private int priority;

    public void setInterval(long millis) {
        interval = millis;
    }

    /** The shortest gap between two delivered fixes; without it the interval is used. */
    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    long getMinTimeMillis() {
        return fastestInterval > 0 ? fastestInterval : interval;
    }

    boolean usesGps() {
        return priority == PRIORITY_HIGH_ACCURACY;
    }
}
