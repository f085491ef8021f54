package com.jalrono.lib.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location for "near me" searches: the newest fix that an enabled provider holds.
 */
public class LocationHelper {

    public interface Callback {
        void onLocationRequested();

        void onLocationReceived(Location location);

        void onError();
    }

    private static LocationHelper instance;

    private final Context context;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void requestLocation(Callback callback) {
        requestLocation(false, false, callback);
    }

    /**
     * Reports the newest known fix, or an error when the location is not allowed or no provider
     * knows one. The flags (ask for settings, allow an old fix) change nothing where only known
     * fixes are read.
     */
    public void requestLocation(boolean askForSettings, boolean allowLastKnown, Callback callback) {
        callback.onLocationRequested();
        Location location = getLastKnownLocation();
        if (location != null) {
            callback.onLocationReceived(location);
        } else {
            callback.onError();
        }
    }

    public Location getLastKnownLocation() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
