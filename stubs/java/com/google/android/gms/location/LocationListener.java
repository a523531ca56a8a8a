package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener: receives one location fix.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
