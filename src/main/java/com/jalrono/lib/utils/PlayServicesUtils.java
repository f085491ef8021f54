package com.jalrono.lib.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's location to a callback: the newest fix any location provider holds, or an
 * error when there is none or the location permission is missing.
 */
public final class PlayServicesUtils {

    public interface LocationCallback {
        void onLocationRequested();

        void onLocationReceived(Location location);

        void onError();
    }

    private final LocationManager locationManager;

    private PlayServicesUtils(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static PlayServicesUtils getInstance(Context context) {
        return new PlayServicesUtils(context);
    }

    public void fetchLocation(LocationCallback callback) {
        callback.onLocationRequested();
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            newest = null;
        }
        if (newest != null) {
            callback.onLocationReceived(newest);
        } else {
            callback.onError();
        }
    }
}
