package com.jalrono.sdk.flight.base.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, for the nearby airports of the search form.
 */
public final class LocationHelper {

    public interface LocationListener {
        void onLocationReceived(Location location);

        void onLocationFailed();
    }

    private static LocationHelper instance;

    private final Context context;
    private Location lastLocation;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /** Reports the newest location that a provider knows, or a failure when none is known or allowed. */
    public void requestLocation(LocationListener listener) {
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
            best = null;
        }
        if (best != null) {
            lastLocation = best;
            listener.onLocationReceived(best);
        } else {
            listener.onLocationFailed();
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
