package com.jalrono.cabslib.search;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's current location for the pickup: the freshest fix a location provider already
 * holds, else the next fix of the first enabled provider. Callers need the location permission.
 */
public final class LocationFinder {

    public interface Callback {
        void onLocationFound(Location location);

        void onLocationUnavailable();

        void onLocationError();

        void onResolutionRequired(Status status);
    }

    private static LocationFinder instance;

    private final Context context;

    private LocationFinder(Context context) {
        this.context = context;
    }

    public static synchronized LocationFinder getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationFinder(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Answers on the main thread: found, unavailable when no provider is enabled, or error when the
     * permission is missing.
     */
    public void findLocation(final Callback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = new ArrayList<>(locationManager.getProviders(true));
            Location freshest = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (freshest == null || location.getTime() > freshest.getTime())) {
                    freshest = location;
                }
            }
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            if (freshest != null) {
                callback.onLocationFound(freshest);
            } else if (providers.isEmpty()) {
                callback.onLocationUnavailable();
            } else {
                locationManager.requestSingleUpdate(providers.get(0), new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationFound(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        callback.onLocationUnavailable();
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            callback.onLocationError();
        }
    }
}
