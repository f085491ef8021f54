package com.jalrono.train.ixitrain.util;

import android.app.Activity;
import android.content.Context;

import com.jalrono.analytics.JalronoTracker;

import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityRequest;

import java.util.Date;

/**
 * What a train search does besides opening the list: it is kept among the recent searches and
 * tracked.
 */
public final class TrainLaunchUtils {

    private TrainLaunchUtils() {
    }

    public static void launchSearch(Activity activity, String originName, String destinationName,
            String originCode, String destinationCode, String quota, String trainClass, Date date) {
        TrainStore.init(activity.getApplicationContext());
        TrainStore.saveSearch(originName, destinationName, date);
        TrackingEvents.trackTrainSearch(activity, originName, destinationName, originCode, destinationCode, date);
    }

    /** A station status search, from a station and to one when it is given. */
    public static void trackStationSearch(Context context, String cityName, String destination, String stationCode,
            String destinationCode, Date date) {
        TrackingEvents.trackStationStatus(stationCode, cityName, date);
    }

    /** A train, class and quota picked for booking on a date. */
    public static void trackTrainSelection(Context context, Train train, Date date, ReservationClass reservationClass, Quota quota) {
        JalronoTracker.getInstance().trackEvent(context, "train_booking", "train_selected",
                train.getTrainNumber() + "|" + reservationClass.getCode() + "|" + quota.getQuota(), date);
    }

    /** An availability answer shown on a screen. */
    public static void trackAvailabilityLoad(Context context, String screen, TrainAvailabilityRequest request, Train train,
            String source, String error) {
        JalronoTracker.getInstance().trackEvent(context, screen, "availability_loaded",
                train.getTrainNumber() + "|" + request.getReservationClass().getCode() + "|" + request.getQuota().getQuota(), request.getTravelDate());
    }
}
