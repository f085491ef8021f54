/*
 * Posts one hotel-deals notification for a city; tapping it sends an app broadcast that carries
 * the searched station code and the trip PNR. Its ticker, title and message each come from an
 * AppConfig key, fall back to a built-in English template, and are formatted with the city name.
 * Callers get a fresh helper from getInstacnce and call issueNotification, which builds the
 * pending intent, then the texts, then the notification, in that order.
 */
package com.jalrono.mypnrlib.model.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.core.app.NotificationCompat;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.mypnrlib.R;

public class HotelNotificationHelper {

    /**
     * Extra keys that a receiver of the hotels broadcast reads to learn which station and PNR the
     * tap refers to.
     */
    public final static String KEY_SEARCHED_STATION_CODE = "KEY_SEARCHED_STATION_CODE";
    public final static String KEY_TRIP_PNR = "KEY_TRIP_PNR";

    private Context mContext;

    private HotelNotificationHelper(Context context) {
        mContext = context;
    }

    public static HotelNotificationHelper getInstacnce(Context context) {
        return  new HotelNotificationHelper(context);
    }

    public void issueNotification(String cityName, String stationCode, String pnr) {
        // prepare intent which is triggered if the
        // notification is selected

        Intent intent = new Intent("com.jalrono.mypnrlib.BROADCAST_HOTELS_AVAILABALE");
        intent.putExtra(KEY_SEARCHED_STATION_CODE, stationCode);
        intent.putExtra(KEY_TRIP_PNR, pnr);
        // Request code 3 with FLAG_UPDATE_CURRENT reuses one pending intent, so a later call
        // overwrites the extras of an earlier notification that is still showing; FLAG_IMMUTABLE
        // keeps those extras fixed once the system holds them.
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder notificationBuilder = new NotificationBuilder(cityName);
        String hotelNotificationTicker = notificationBuilder.getHotelNotificationTicker();
        String hotelNotificationTitle = notificationBuilder.getHotelNotificationTitle();
        String hotelNotificationMessage = notificationBuilder.getHotelNotificationMessage();

        // build notification
        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(mContext, "TRANSACTIONAL")
                .setSmallIcon(R.drawable.ic_hotel_notification)
                .setContentTitle(hotelNotificationTitle)
                .setContentText(hotelNotificationMessage)
                .setTicker(hotelNotificationTicker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(hotelNotificationMessage));

        compatBuilder.setContentIntent(pIntent);

        Notification notification = compatBuilder.build();

        // Auto-cancel removes the notification once it is tapped; the lights, LED timing and sound
        // set here go on the notification object, while on Android 8.0 and later the TRANSACTIONAL
        // channel's settings govern instead.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 10000 makes each new hotel notification replace the previous one instead of
        // stacking.
        notificationManager.notify(10000, notification);
    }

    /**
     * Holds default templates with one %1$s slot, and each getter prefers the remote AppConfig
     * value; with no override, city "Pune" gives the title "Best hotel deals for Pune".
     */
    private class NotificationBuilder {
        private String hotelNotificationTicker = "Best hotel deals for %1$s";
        private String hotelNotificationTitle = "Best hotel deals for %1$s";
        private String hotelNotificationMessage = "Book and save big on hotels on your upcoming trip to %1$s";

        private String cityName;

        private NotificationBuilder(String cityName) {
            this.cityName = cityName;
        }

        public String getHotelNotificationTicker() {
            return String.format(AppConfig.getString(
                    "hotelNotificationTicker",
                    hotelNotificationTicker
            ), cityName);
        }

        public String getHotelNotificationTitle() {
            return String.format(AppConfig.getString(
                    "hotelNotificationTitle",
                    hotelNotificationTitle
            ), cityName);
        }

        public String getHotelNotificationMessage() {
            return String.format(AppConfig.getString(
                    "hotelNotificationMessage",
                    hotelNotificationMessage
            ), cityName);
        }
    }

}
