package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationCallback: receives the fixes that
 * {@link FusedLocationProviderClient#requestLocationUpdates} delivers.
 */
public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
