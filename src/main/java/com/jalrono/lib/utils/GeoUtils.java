package com.jalrono.lib.utils;

import android.content.Context;
import android.location.Location;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Distances between two points on the map, in kilometres, and their display.
 */
public final class GeoUtils {

    private static GeoUtils instance;

    private GeoUtils() {
    }

    public static synchronized GeoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GeoUtils();
        }
        return instance;
    }

    /** The great-circle distance in kilometres. */
    public double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0] / 1000d;
    }

    public String formatDistance(double distance) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
        format.applyPattern("###0.0");
        return format.format(distance);
    }

    public String getDistanceUnit() {
        return "km";
    }
}
