/*
 * Receives the alarm set by TicketDateReminderManager.scheduleReminder and turns its extras back
 * into a booking notification.
 */
package com.jalrono.train.ixitrain.ticketdate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class TicketDateReminderAlarmReciever extends BroadcastReceiver {

    private static final String TAG = TicketDateReminderAlarmReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same key constants write and read each extra. A missing name, number or date comes
        // back null and yields the generic message.
        TicketDateReminderManager.showBookingNotification(context,
                intent.getStringExtra(TicketDateReminderManager.KEY_TRAIN_NUMBER),
                intent.getStringExtra(TicketDateReminderManager.KEY_TRAIN_NAME),
                (Date) intent.getSerializableExtra(TicketDateReminderManager.KEY_TICKET_BOOK_DATE),
                intent.getStringExtra(TicketDateReminderManager.KEY_STATION_NAME));
    }
}
