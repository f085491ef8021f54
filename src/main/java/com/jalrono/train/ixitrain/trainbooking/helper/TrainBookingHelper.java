package com.jalrono.train.ixitrain.trainbooking.helper;

import android.content.Context;

import com.jalrono.train.ixitrain.TrainApplication;

/** What train booking keeps about the signed-in user, dropped when the user logs out. */
public final class TrainBookingHelper {

    /** The preferences where TrainBookingTrackingHelper keeps the properties of the booking going on. */
    private static final String TRACKING_PREFERENCES = "train_booking_tracking";

    private TrainBookingHelper() {
    }

    public static void clearUserData() {
        TrainApplication.getAppContext().getSharedPreferences(TRACKING_PREFERENCES, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
