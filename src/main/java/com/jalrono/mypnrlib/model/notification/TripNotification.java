package com.jalrono.mypnrlib.model.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;

/**
 * A notification about a trip. Pressing it broadcasts MyPNR.ACTION_PNR_NOTIFATION with the
 * trip and the notification type, which the app's press receiver turns into the trip's screen.
 * Subclasses give the title and text.
 */
public abstract class TripNotification<T extends TravelItinerary> {

    protected Context context;
    protected T itinerary;
    protected TripNotificationEnum type;
    protected boolean tracking;
    protected FlightSegment segment;

    public void init(Context context, T itinerary, TripNotificationEnum type, boolean tracking) {
        this.context = context;
        this.itinerary = itinerary;
        this.type = type;
        this.tracking = tracking;
    }

    public void setSegment(FlightSegment segment) {
        this.segment = segment;
    }

    protected abstract String getTitle();

    protected abstract String getText();

    public void send() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("TRANSACTIONAL",
                    context.getString(R.string.my_trips), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent("com.jalrono.mypnrlib.ACTION_NOTIFICATION_PRESS");
        intent.setPackage(context.getPackageName());
        intent.putExtra("NOTIFICATION_TYPE", type);
        intent.putExtra(TravelItinerary.TRIP_INFO, itinerary);
        int id = (itinerary.getPnr() + type.name()).hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "TRANSACTIONAL")
                .setSmallIcon(R.drawable.ic_train_red)
                .setContentTitle(getTitle())
                .setContentText(getText())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getText()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }
}
