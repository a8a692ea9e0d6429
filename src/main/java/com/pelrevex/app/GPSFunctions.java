/*
 * Returns the device's last known latitude and longitude, taking the GPS provider's fix first and
 * the network provider's when GPS has none. Each getter does its own lookup, so a latitude and
 * longitude read one after the other can come from different fixes.
 */
package com.pelrevex.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position. Without the location permission, or with no fix yet,
 * both coordinates are 0.
 */
public class GPSFunctions {
    private Context context;

    public GPSFunctions(Context context) {
        this.context = context;
    }

    /**
     * The lint warning is suppressed because the permission is checked on the first line of the
     * method.
     */
    @SuppressLint("MissingPermission")
    private Location lastLocation() {
        // Without fine location it returns null before touching LocationManager, so both getters
        // fall back to 0.
        if (!Permissions.Check_FINE_LOCATION(context)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public double getLatitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLongitude();
    }
}
