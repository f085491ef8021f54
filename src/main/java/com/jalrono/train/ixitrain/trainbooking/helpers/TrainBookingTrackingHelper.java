package com.jalrono.train.ixitrain.trainbooking.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** The properties of the booking going on ("Booking Source", "Search_Source", ...), kept for its events. */
public final class TrainBookingTrackingHelper {

    private static final String PREFS = "train_booking_tracking";

    private TrainBookingTrackingHelper() {
    }

    public static void setProperty(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static HashMap<String, Object> getProperties(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        HashMap<String, Object> properties = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            properties.put(entry.getKey(), entry.getValue());
        }
        return properties;
    }
}
