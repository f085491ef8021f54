package com.jalrono.mypnrlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import com.crashlytics.android.Crashlytics;

/**
 * Receives the alarm broadcast and hands it to TripNotificationService as queued background work,
 * so the trip checks run outside this short-lived receiver.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = OnAlarmReceiver.class.getSimpleName();

    public static final String KEY_ITINERARY = "KEY_ITINERARY";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(intent.getAction());
            broadcastIntent.putExtras(intent.getExtras());

            // The service gets the received intent itself, with its action and extras.
            JobIntentService.enqueueWork(context, TripNotificationService.class, TripNotificationService.JOB_ID, intent);
        } catch (Exception e) {
            // Any exception from preparing or enqueuing the work is logged to Crashlytics, so the
            // receiver does not crash.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
