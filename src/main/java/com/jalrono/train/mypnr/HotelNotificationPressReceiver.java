/*
 * Reacts to the hotels-available broadcast by opening a stack of screens in one go. The main train
 * screen is always the root. When the broadcast carries a PNR that matches a stored, non-deleted
 * itinerary, three more screens are stacked on top: the main screen again on tab 2, that trip's
 * PNR detail, and hotel results around the searched station. Intents are added in back-navigation
 * order, so the last one added is shown first and Back walks down through the others. Any
 * exception is printed and swallowed, so a failed press opens nothing.
 */
package com.jalrono.train.mypnr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.TaskStackBuilder;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.TrainActivity;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;

import java.sql.SQLException;

public class HotelNotificationPressReceiver extends BroadcastReceiver {

    public final static String CLASS_NAME = HotelNotificationPressReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.jalrono.mypnrlib.BROADCAST_HOTELS_AVAILABALE")) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                final Intent mainIntent = new Intent(context, TrainActivity.class);

                stackBuilder.addNextIntent(mainIntent);
                TrainItinerary itinerary = null;

                // Without a PNR extra only the root main screen is launched.
                if (intent.getStringExtra("KEY_TRIP_PNR") != null) {
                    String pnr = intent.getStringExtra("KEY_TRIP_PNR");

                    try {
                        // Takes the first row whose pnr matches and whose deleted flag is false; a
                        // SQLException leaves itinerary null, which falls back to the root-only
                        // stack.
                        itinerary = OrmDatabaseHelper.getInstance(
                                context).getTrainItineraryDao().queryBuilder().
                                where().eq("pnr", pnr).and()
                                .eq("deleted", false).queryForFirst();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    if (itinerary != null) {
                        // This second TrainActivity sits between the root and the PNR detail, so
                        // Back from the detail lands on tab 2 rather than the default tab.
                        final Intent hotelsIntent = new Intent(context, TrainActivity.class);
                        hotelsIntent.putExtra("KEY_SELECTED_TAB", 2);
                        stackBuilder.addNextIntent(hotelsIntent);
                        final Intent pnrIntent = new Intent(context, TrainPnrDetailActivity.class);
                        pnrIntent.putExtra("com.jalrono.mypnr.TRIP", itinerary);
                        stackBuilder.addNextIntent(pnrIntent);
                        // The same station code extra feeds both the search request and the
                        // KEY_STATION_NAME extra below.
                        final HotelSearchRequest hotelSearchRequest = HotelSearchRequest.buildAroundStationSearchRequest(intent.getStringExtra("KEY_SEARCHED_STATION_CODE"), null);

                        final Intent hotelResultActivityIntent = new Intent(context, HotelResultActivity.class);
                        hotelResultActivityIntent.putExtra("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
                        hotelResultActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        hotelResultActivityIntent.putExtra("KEY_STATION_NAME", intent.getStringExtra("KEY_SEARCHED_STATION_CODE"));
                        stackBuilder.addNextIntent(hotelResultActivityIntent);

                        JalronoTracker.getInstance().sendEvent(context, "Notification", "click_on_book_hotel_notification", "destination_code", "station: " + itinerary.getDeboardingStationCode());

                    }
                }
                // Runs whether or not an itinerary was found; only the stack's size differs, one
                // screen or four.
                stackBuilder.startActivities();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
