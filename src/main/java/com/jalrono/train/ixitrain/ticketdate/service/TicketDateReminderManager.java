/*
 * Ticket-date reminders go from store to alarm to notification here: loadReminders reads them from
 * TrainStore, scheduleReminder arms one AlarmManager broadcast per reminder, and
 * showBookingNotification builds the notification that TicketDateReminderAlarmReciever posts when
 * the alarm fires. The KEY_ constants carry each reminder's fields as intent extras between the
 * scheduling and receiving sides. Every method is static and the class keeps no state of its own.
 */
package com.jalrono.train.ixitrain.ticketdate.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainBetweenActivity;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.ticketdate.model.TicketDateReminder;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TicketDateReminderManager {

    private static final String TAG = TicketDateReminderManager.class.getSimpleName();

    /**
     * Package-private so the alarm receiver reads extras under the same names that
     * scheduleReminder writes them.
     */
    static final String KEY_TRAIN_NAME = "KEY_TRAIN_NAME";
    static final String KEY_TRAIN_NUMBER = "KEY_TRAIN_NUMBER";
    static final String KEY_STATION_NAME = "KEY_STATION_NAME";
    static final String KEY_TICKET_BOOK_DATE = "KEY_TICKET_BOOK_DATE";

    public static List<TicketDateReminder> loadReminders(Context context) {
        // TrainStore is initialised with the given context on every call, so receivers can load
        // reminders without any earlier setup.
        TrainStore.init(context);
        return TrainStore.getReminders();
    }

    public static void scheduleAllReminders(Context context) {
        List<TicketDateReminder> reminders = loadReminders(context);
        // A null or empty list schedules nothing.
        if (reminders != null && reminders.size() > 0) {
            for (TicketDateReminder reminder : reminders) {
                scheduleReminder(context, reminder);
            }
        }
    }

    public static void scheduleReminder(Context context, TicketDateReminder reminder) {
        // The alarm fires at 7:30 on the reminder date
        Calendar reminderDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        reminderDate.setTime(reminder.getReminderDate());
        // Only the time of day is replaced: a reminder date at 14:05 on some day becomes 07:30:00
        // local time that same day. If that moment has already passed, AlarmManager delivers the
        // alarm at once.
        reminderDate.set(Calendar.HOUR_OF_DAY, 7);
        reminderDate.set(Calendar.MINUTE, 30);
        reminderDate.set(Calendar.SECOND, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, TicketDateReminderAlarmReciever.class);
        i.putExtra(TicketDateReminderManager.KEY_TRAIN_NAME, reminder.getTrainName());
        i.putExtra(TicketDateReminderManager.KEY_TRAIN_NUMBER, reminder.getTrainNumber());
        i.putExtra(TicketDateReminderManager.KEY_TICKET_BOOK_DATE, reminder.getBookDate());
        i.putExtra(TicketDateReminderManager.KEY_STATION_NAME, reminder.getStationName());
        // Each reminder has a request code of its own, from its train and book date, so each keeps
        // its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when it is set again.
        PendingIntent pi = PendingIntent.getBroadcast(context, (reminder.getTrainNumber() + reminder.getBookDate()).hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting again with an equal
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        am.set(AlarmManager.RTC_WAKEUP, reminderDate.getTimeInMillis(), pi);
    }

    public static void showBookingNotification(Context context, String trainNumber, String trainName, Date bookDate,
            String stationName) {
        String msg = "Booking starts today. Book now for confirmed tickets.";
        // The detailed text needs train name, number and book date together; otherwise the generic
        // message stays. The station is optional: with number 12345, name Express and no station,
        // the text starts "Booking for train 12345-Express for date".
        if (StringUtils.isNotEmpty(trainName) && StringUtils.isNotEmpty(trainNumber) && bookDate != null) {
            msg = "Booking for train " + trainNumber + "-" + trainName;
            if (StringUtils.isNotEmpty(stationName)) {
                msg += " from " + stationName;
            }
            msg += " for date " + AppUtils.formatDate(bookDate, "E, dd MMM yy") + " starts today. You can book now for confirmed seats.";
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists changes nothing, so this can run on every
            // notification.
            nm.createNotificationChannel(new NotificationChannel("REMINDERS", "Booking starts today",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "REMINDERS");
        builder.setSmallIcon(R.drawable.ic_reminder_notifications).setContentTitle("Booking starts today").setContentText(msg).setTicker("Booking starts today")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        Intent notificationIntent = new Intent(context, TrainBetweenActivity.class);

        // The fixed request code 3 means every booking notification shares one PendingIntent,
        // which opens TrainBetweenActivity with no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 3, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.setAutoCancel(true).setLights(Color.GREEN, 300, 1000).build();
        // The fixed id 10000 makes a newer reminder replace the notification of an earlier one
        // that is still showing.
        nm.notify(10000, notification);
    }

}
