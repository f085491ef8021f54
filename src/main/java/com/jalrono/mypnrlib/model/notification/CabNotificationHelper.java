package com.jalrono.mypnrlib.model.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.cab.ActiveCabProvider;
import com.jalrono.mypnrlib.model.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts the "book a cab" notification for a trip's station; pressing it broadcasts
 * {@link MyPNR#ACTION_CAB_NOTIFICATION_PRESS} with the station, the trip and the cab providers.
 */
public class CabNotificationHelper {

    private final Context context;

    public CabNotificationHelper(Context context) {
        this.context = context;
    }

    public void sendNotification(TravelItinerary itinerary, String stationCode, String stationName,
                                 String pnr, boolean isDeparture, List<ActiveCabProvider> providers) {
        Intent intent = new Intent(MyPNR.ACTION_CAB_NOTIFICATION_PRESS);
        intent.setPackage(context.getPackageName());
        intent.putExtra("KEY_ACTIVE_PROVIDER", new ArrayList<>(providers));
        intent.putExtra("KEY_SEARCH_MODE", itinerary);
        intent.putExtra("KEY_SEARCH_ENTITY_ID", stationCode);
        intent.putExtra("KEY_IS_DEPARTURE", isDeparture);
        int id = (pnr + stationCode + isDeparture).hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(isDeparture ? R.string.pnr_cab_notification_departure
                : R.string.pnr_cab_notification_arrival, stationName);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, new NotificationCompat.Builder(context, "TRANSACTIONAL")
                .setSmallIcon(R.drawable.ic_train_red)
                .setContentTitle(context.getString(R.string.pnr_cab_notification_title))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
