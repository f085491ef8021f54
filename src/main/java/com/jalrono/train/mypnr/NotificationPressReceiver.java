/*
 * Turns a tapped trip notification into an activity launch with a back stack. It reads the
 * notification type and itinerary from the broadcast extras, picks the target screen from the trip
 * type, and starts it marked as opened from a notification. Any failure is printed and swallowed,
 * so nothing opens.
 */
package com.jalrono.train.mypnr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.TaskStackBuilder;

import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.notification.TripNotificationEnum;

public class NotificationPressReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            TripNotificationEnum tripNotificationEnum = (TripNotificationEnum) intent
                    .getSerializableExtra("NOTIFICATION_TYPE");
            TravelItinerary travelItinerary = (TravelItinerary) intent
                    .getSerializableExtra("com.jalrono.mypnr.TRIP");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adding the parent stack before the target intent makes Back lead to the target's
            // declared parent instead of leaving the app.
            stackBuilder.addParentStack(getTargetActivity(tripNotificationEnum, travelItinerary));
            Intent tripDetailsIntent = new Intent(context, getTargetActivity(tripNotificationEnum, travelItinerary));
            tripDetailsIntent.putExtra("from_notification", true);
            // Every trip type maps to the same key the itinerary arrived under.
            tripDetailsIntent.putExtra(getTripExtraKey(tripNotificationEnum, travelItinerary), travelItinerary);
            stackBuilder.addNextIntent(tripDetailsIntent);
            stackBuilder.startActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Class<? extends Activity> getTargetActivity(TripNotificationEnum tripNotificationEnum, TravelItinerary travelItinerary) {
        // A missing notification type throws here, and onReceive catches it.
        switch (tripNotificationEnum.getTripType()) {
            case TRAIN:
                return TrainPnrDetailActivity.class;
            default:
                return PNRMainActivity.class;
        }
    }

    public String getTripExtraKey(TripNotificationEnum tripNotificationEnum, TravelItinerary travelItinerary) {
        switch (tripNotificationEnum.getTripType()) {
            default:
                return "com.jalrono.mypnr.TRIP";
        }
    }
}
