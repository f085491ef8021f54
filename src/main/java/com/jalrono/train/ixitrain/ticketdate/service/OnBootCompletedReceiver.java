/*
 * Re-schedules every stored ticket-date reminder whenever it receives a broadcast, as alarms held
 * by AlarmManager are lost when the device restarts.
 */
package com.jalrono.train.ixitrain.ticketdate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = OnBootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        TicketDateReminderManager.scheduleAllReminders(context);
    }

}
