/*
 * Decides whether a train itinerary with a deboarding station should get a hotel-booking
 * notification for that destination, and sends at most one per PNR tracker. handle filters with
 * needsHandling and throttles through a device-wide last-sent time in the default shared
 * preferences. It then asks a remote service whether hotels exist near the station, and checks the
 * itinerary's notification tracker and timing rules. sendNotification issues the notification,
 * records the time and logs an analytics event; handle then marks the tracker sent and saves the
 * itinerary through the DAO.
 */
package com.jalrono.mypnrlib.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.notification.HotelNotificationHelper;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelNotificationHandler extends NotificationHandler<TravelItinerary> {

    /**
     * One key for all itineraries, so a notification sent for any PNR blocks every other one for a
     * day.
     */
    private static final String KEY_LAST_HOTEL_NOTIFICATION_TIME =
            "KEY_LAST_HOTEL_NOTIFICATION_TIME";

    /**
     * Tracker name, paired with the PNR, that records whether this itinerary's hotel notification
     * went out.
     */
    private static final String HOTEL_NOTIFICATION_TRAIN = "HOTEL_NOTIFICATION_TRAIN";

    public HotelNotificationHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean needsHandling(TravelItinerary itinerary) {
        // Only valid train itineraries qualify; any other itinerary type returns false.
        return itinerary instanceof TrainItinerary ? itinerary.isValid() : false;
    }

    @Override
    public void handle(Context context, TravelItinerary travelItinerary) {
        if (needsHandling(travelItinerary)) {
            try {
                if (travelItinerary instanceof TrainItinerary && !StringUtils
                        .isEmpty(((TrainItinerary) travelItinerary).getDeboardingStationCode())) {
                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(context);
                    // Defaults to 0, so with nothing stored the one-day gap check passes.
                    long lastNotificationTime =
                            prefs.getLong(KEY_LAST_HOTEL_NOTIFICATION_TIME, 0L);
                    TrainItinerary trainItinerary = (TrainItinerary) travelItinerary;
                    // The gap must exceed 24 hours: a notification sent at 09:00 allows the next
                    // one only after 09:00 the following day.
                    if (System.currentTimeMillis() - lastNotificationTime > DateUtils.DAY_IN_MILLIS) {
                        long hotelNotificationDate;
                        // Uses the live board time when the departure is delayed, otherwise the
                        // timetable time.
                        if (trainItinerary.isDepartureDelayed()) {
                            hotelNotificationDate = trainItinerary.getBoardTime().getTime();
                        } else {
                            hotelNotificationDate =
                                    trainItinerary.getScheduledBoardTime().getTime();
                        }
                        NotificationTracker state =
                                trainItinerary.getOrCreateNotifTracker(HOTEL_NOTIFICATION_TRAIN,
                                        trainItinerary.getPnr());
                        // The network lookup runs on the calling thread and happens before the
                        // tracker's sent flag is checked.
                        if (isHotelAvailable(trainItinerary.getDeboardingStationCode())) {
                            // First route: not yet sent, boarding still ahead, and the current
                            // hour inside the configured window.
                            if (!state.isSent()
                                    && hotelNotificationDate > System.currentTimeMillis()
                                    && isTimeForNotificationValid()) {
                                sendNotification(context, trainItinerary, prefs);
                                // Marking sent and then updating the itinerary keeps both routes
                                // from firing again for this PNR.
                                state.setSent(true);
                                state.setLastSent(DateFormatter.now());
                                OrmDatabaseHelper.getInstance(context).getTrainItineraryDao()
                                        .update((TrainItinerary) travelItinerary);
                            } else if (!state.isSent()
                                    && hotelNotificationDate
                                    - trainItinerary.getCreationDate().getTime() < DateUtils.DAY_IN_MILLIS
                                    && System.currentTimeMillis() - trainItinerary.getCreationDate()
                                    .getTime() > 2 * DateUtils.HOUR_IN_MILLIS) {
                                // Second route, without the hour window: boarding falls within a
                                // day of the itinerary's creation and the itinerary is over two
                                // hours old. For example, created at 10:00 for a 20:00 departure,
                                // it fires on the first run after 12:00; boarding need not still
                                // be ahead.
                                sendNotification(context, trainItinerary, prefs);
                                state.setSent(true);
                                state.setLastSent(DateFormatter.now());
                                // Write the tracker back through the DAO.
                                OrmDatabaseHelper.getInstance(context).getTrainItineraryDao()
                                        .update((TrainItinerary) travelItinerary);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the checks, the send or the DAO update is logged and swallowed.
                Crashlytics.logException(e);
            }
        }
    }

    private void sendNotification(Context context, TrainItinerary trainItinerary,
            SharedPreferences prefs) {

        HotelNotificationHelper.getInstacnce(context)
                .issueNotification(trainItinerary.getDeboardingStationName(),
                        trainItinerary.getDeboardingStationCode(), trainItinerary.getPnr());
        // commit writes synchronously, so the throttle time is stored before the analytics event
        // goes out.
        prefs.edit().putLong(KEY_LAST_HOTEL_NOTIFICATION_TIME, System.currentTimeMillis())
                .commit();
        JalronoTracker.getInstance().sendEvent(context, "Notification",
                "book_hotel_notification_issued", "destination_code",
                "station: " + trainItinerary.getDeboardingStationCode());
    }

    private boolean isTimeForNotificationValid() {
        // Accepts the configured hour and the one after: 11 accepts 11:00 to 12:59, while 23
        // accepts 23:xx and 00:xx because the end hour wraps to 0.
        int startTimeHour =
                AppConfig.getInt("hourOfDayForHotelNotification", 11);
        int endTimeHour = 0;
        if (startTimeHour < 23) {
            endTimeHour = startTimeHour + 1;
        }
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) == startTimeHour
                || calendar.get(Calendar.HOUR_OF_DAY) == endTimeHour) {
            return true;
        }
        return false;
    }

    private boolean isHotelAvailable(String stationCode) {
        try {
            JSONObject jsonObject = HttpClient.getInstance().get(JSONObject.class,
                    UrlBuilder.getHotelAvailabilityAroundStationUrl(stationCode));
            if (jsonObject != null) {
                // getJSONObject throws when trainRatingService is absent, and that ends in false.
                JSONObject hotelJsonObject = jsonObject.getJSONObject("trainRatingService");
                // Both keys must be present, with enabled true and hotelCount above zero.
                if (JsonUtils.hasKey(hotelJsonObject, "enabled") && JsonUtils
                        .hasKey(hotelJsonObject, "hotelCount") && JsonUtils
                        .getBoolean(hotelJsonObject, "enabled") && JsonUtils
                        .getInteger(hotelJsonObject, "hotelCount").intValue() > 0) {
                    return true;
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        // Errors from the request or from parsing count as no hotels.
        return false;
    }
}
