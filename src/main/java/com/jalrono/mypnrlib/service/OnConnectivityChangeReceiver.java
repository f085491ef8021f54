/*
 * On a connectivity broadcast, starts TripNotificationService only if the last recorded sync is at
 * least an hour old, reading the same LAST_SYNC_TIMESTAMP that the service writes after each run.
 */
package com.jalrono.mypnrlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.core.app.JobIntentService;

public class OnConnectivityChangeReceiver extends BroadcastReceiver {

    public static final String TAG = OnConnectivityChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // check if 1 hour has elapsed since last update
        // update if last update is old
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastSyncTimestamp = prefs.getLong("LAST_SYNC_TIMESTAMP", 0);
        // A missing timestamp reads as 0, so the first event always qualifies; the empty intent
        // only triggers the work, and the service checks time and network again itself.
        if (System.currentTimeMillis() - lastSyncTimestamp >= 60 * 60 * 1000) {
            Intent broadcastIntent = new Intent();
            JobIntentService.enqueueWork(context, TripNotificationService.class, TripNotificationService.JOB_ID, broadcastIntent);
        }
    }
}
