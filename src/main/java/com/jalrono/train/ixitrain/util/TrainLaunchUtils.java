package com.jalrono.train.ixitrain.util;

import android.app.Activity;

import com.jalrono.train.ixitrain.database.TrainStore;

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
}
