/*
 * Decides whether to show a book-a-cab notification for a train or flight trip and, if it does,
 * sends it and records that it was sent. handle first checks needsHandling, then checks a daily
 * cap read from AppConfig against a counter kept in default SharedPreferences. For each leg it
 * then tests whether the departure or arrival time lies in a configurable window and whether
 * CabAppHelper reports any active cab provider at that station. Each sent notice marks a per-leg
 * NotificationTracker on the itinerary, saves the itinerary through OrmDatabaseHelper, and calls
 * saveNotificationData to advance the shared counters. Flights are handled per segment and trains
 * once per PNR.
 */
package com.jalrono.mypnrlib.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.cab.ActiveCabProvider;
import com.jalrono.mypnrlib.cab.CabAppHelper;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.notification.CabNotificationHelper;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import java.util.Date;
import java.util.List;

/**
 * Accepts any TravelItinerary, but only TrainItinerary and FlightItinerary can pass needsHandling,
 * so other subtypes are ignored.
 */
public class BookACabNotificationHandler extends NotificationHandler<TravelItinerary> {

    public static final String TAG = BookACabNotificationHandler.class.getSimpleName();

    /**
     * These tracker type keys are combined with a flight number or PNR in getOrCreateNotifTracker,
     * so every leg gets its own sent flag for each direction.
     */
    public static final String CAB_NOTIFICATION_TRAIN_DEPARTURE = "CAB_NOTIFICATION_TRAIN_DEPARTURE";

    public static final String CAB_NOTIFICATION_TRAIN_ARRIVAL = "CAB_NOTIFICATION_TRAIN_ARRIVAL";

    public static final String CAB_NOTIFICATION_FLIGHT_DEPARTURE = "CAB_NOTIFICATION_FLIGHT_DEPARTURE";

    public static final String CAB_NOTIFICATION_FLIGHT_ARRIVAL = "CAB_NOTIFICATION_FLIGHT_ARRIVAL";

    /**
     * Counts cab notifications shown while the package "com.jalrono.cabs" is not installed. It is
     * public so other code can read the same preference key.
     */
    public static final String KEY_CAB_NOTIFICATON_COUNT_BEFORE_INSTALL
            = "cabNotificationCountBeforeInstall";

    /**
     * This name serves both as the AppConfig key for the daily cap and as the SharedPreferences
     * key for the running count, so the same name is used in two different stores.
     */
    private static final String KEY_COUNT_CAB_NOTIFICATION_IN_ONE_DAY = "countCabNotificationInOneDay";

    /**
     * The four interval keys hold AppConfig values in milliseconds, and handle divides them by
     * 1000 before passing them to DateUtils.isWithinWindow.
     */
    private static final String KEY_INTERVAL_CAB_NOTIFICATION_TRAIN_MAX =
            "maxIntervalForCabTrainNotification";

    private static final String KEY_INTERVAL_CAB_NOTIFICATION_TRAIN_MIN =
            "minIntervalForCabTrainNotification";

    private static final String KEY_INTERVAL_CAB_NOTIFICATION_FLIGHT_MAX =
            "maxIntervalForCabFlightNotification";

    private static final String KEY_INTERVAL_CAB_NOTIFICATION_FLIGHT_MIN =
            "minIntervalForCabFlightNotification";

    /**
     * Holds epoch millis, set by saveNotificationData when the first notice of a counting period
     * goes out; it reads as 0 when never set, which makes the first run reset the counter.
     */
    private static final String KEY_LAST_CAB_NOTIFICATION_TIME = "KEY_LAST_CAB_NOTIFICATION_TIME";


    public BookACabNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Context context, TravelItinerary itinerary) {
        if (needsHandling(itinerary)) {
            try {
                // The cap defaults to 2 when AppConfig has no value.
                int max_cab_notification_per_day =
                        AppConfig.getInt(KEY_COUNT_CAB_NOTIFICATION_IN_ONE_DAY, 2);

                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                long lastCabNotificationTime =
                        preferences.getLong(KEY_LAST_CAB_NOTIFICATION_TIME, 0L);
                int countCabNotificationInOneDay =
                        preferences.getInt(KEY_COUNT_CAB_NOTIFICATION_IN_ONE_DAY, 0);

                // Reset the daily counter once a day has passed since the last notification
                if (System.currentTimeMillis() - lastCabNotificationTime > 24 * 60 * 60 * 1000L) {
                    // commit writes synchronously, so the reset is stored before any increment
                    // below. Example: a stamp from 25 hours ago gives a gap of 90,000,000 ms,
                    // which is above 86,400,000, so the count drops to 0.
                    preferences.edit().putInt(KEY_COUNT_CAB_NOTIFICATION_IN_ONE_DAY, 0).commit();
                    countCabNotificationInOneDay = 0;
                }

                // The cap is checked once here and not before each send, so a single call can send
                // several notices (both train legs, or many flight segments) and push the stored
                // count past the cap.
                if (countCabNotificationInOneDay < max_cab_notification_per_day) {
                    if (itinerary instanceof FlightItinerary) {

                        // With the defaults, the flight window bounds are 43,200 s (12 h) and
                        // 10,800 s (3 h) after the millisecond values are divided by 1000.
                        long max_intervaltime_for_flight_notification =
                                AppConfig.getLong(KEY_INTERVAL_CAB_NOTIFICATION_FLIGHT_MAX, 12 * 3600 * 1000L) / 1000L;
                        long min_intervaltime_for_flight_notification =
                                AppConfig.getLong(KEY_INTERVAL_CAB_NOTIFICATION_FLIGHT_MIN, 3 * 3600 * 1000L) / 1000L;
                        FlightItinerary flightItinerary = ((FlightItinerary) itinerary);
                        for (FlightSegment segment : flightItinerary.getSegments()) {
                            NotificationTracker ntDepart = flightItinerary.getOrCreateNotifTracker(
                                    CAB_NOTIFICATION_FLIGHT_DEPARTURE,
                                    segment.getFlightNumber());
                            // Uses the segment's updated departure time; once the tracker is
                            // marked sent, this segment never gets this notice again.
                            if (!ntDepart.isSent() &&
                                    DateUtils.isWithinWindow(segment.getUpdatedDepart(),
                                            max_intervaltime_for_flight_notification,
                                            min_intervaltime_for_flight_notification)) {
                                // A null or empty provider list means no notice is sent and the
                                // tracker stays unsent, so a later run can try again while the
                                // time is still inside the window.
                                CabAppHelper cabApp = CabAppHelper.newInstance();
                                List<ActiveCabProvider> activeCabs =
                                        cabApp.isCabAvailable(getContext(), itinerary,
                                                segment.getDepartAirportCode());
                                if (activeCabs != null && activeCabs.size() > 0) {
                                    new CabNotificationHelper(getContext())
                                            .sendNotification(flightItinerary,
                                                    segment.getDepartAirportCode(),
                                                    segment.getOrigin(), flightItinerary.getPnr(),
                                                    true, activeCabs);

                                    JalronoTracker.getInstance().trackEvent(context,
                                            "Notification",
                                            "book_cab_notification_issued",
                                            "destination_code",
                                            "station: " + segment.getArriveAirportCode());

                                    // The post-increment passes the count as it was before this
                                    // notice, and the local variable still rises. Example: count 0
                                    // stamps the time and stores 1, then the next send in this
                                    // same call passes 1.
                                    saveNotificationData(preferences, countCabNotificationInOneDay++);
                                    ntDepart.setSent(true);
                                    ntDepart.setFlightItinerary(flightItinerary);
                                    // Saving right after each send stores the tracker's sent flag,
                                    // so later runs skip this leg even if a later step in this
                                    // call throws.
                                    OrmDatabaseHelper.getInstance(context)
                                            .getFlightItineraryDao().update(flightItinerary);
                                }
                            }
                            NotificationTracker ntArrival = flightItinerary.getOrCreateNotifTracker(
                                    CAB_NOTIFICATION_FLIGHT_ARRIVAL,
                                    segment.getFlightNumber());
                            // The arrival notice mirrors the departure notice but uses the arrival
                            // airport and the destination, with false as the fifth argument to
                            // sendNotification.
                            if (!ntArrival.isSent() &&
                                    DateUtils.isWithinWindow(segment.getUpdatedArrive(),
                                            max_intervaltime_for_flight_notification,
                                            min_intervaltime_for_flight_notification)) {
                                CabAppHelper cabApp = CabAppHelper.newInstance();
                                List<ActiveCabProvider> activeCabs =
                                        cabApp.isCabAvailable(getContext(), itinerary,
                                                segment.getArriveAirportCode());
                                if (activeCabs != null && activeCabs.size() > 0) {
                                    new CabNotificationHelper(getContext())
                                            .sendNotification(flightItinerary,
                                                    segment.getArriveAirportCode(),
                                                    segment.getDestination(),
                                                    flightItinerary.getPnr(), false,
                                                    activeCabs);
                                    JalronoTracker.getInstance().trackEvent(context,
                                            "Notification",
                                            "book_cab_notification_issued",
                                            "destination_code",
                                            "station: " + segment.getArriveAirportCode());
                                    saveNotificationData(preferences, countCabNotificationInOneDay++);
                                    ntArrival.setSent(true);
                                    ntArrival.setFlightItinerary(flightItinerary);
                                    OrmDatabaseHelper.getInstance(context)
                                            .getFlightItineraryDao().update(flightItinerary);
                                }
                            }
                        }

                    } else if (itinerary instanceof TrainItinerary) {

                        // With the train defaults, the window bounds are 21,600 s (6 h) and 3,600
                        // s (1 h).
                        long max_intervaltime_for_train_notification =
                                AppConfig.getLong(KEY_INTERVAL_CAB_NOTIFICATION_TRAIN_MAX, 6 * 3600 * 1000L) / 1000L;
                        long min_intervaltime_for_train_notification =
                                AppConfig.getLong(KEY_INTERVAL_CAB_NOTIFICATION_TRAIN_MIN, 1 * 3600 * 1000L) / 1000L;
                        TrainItinerary trainItinerary = (TrainItinerary) itinerary;
                        Date departDate = trainItinerary.getUpdatedBoardTime();
                        Date arriveDate = trainItinerary.getUpdatedDeboardTime();
                        // Train trackers are keyed by PNR, so each booking gets at most one
                        // departure notice and one arrival notice.
                        NotificationTracker ntDepart = trainItinerary.getOrCreateNotifTracker(
                                CAB_NOTIFICATION_TRAIN_DEPARTURE, trainItinerary.getPnr());
                        if (!ntDepart.isSent() &&
                                DateUtils.isWithinWindow(departDate,
                                        max_intervaltime_for_train_notification,
                                        min_intervaltime_for_train_notification)) {
                            CabAppHelper cabApp = CabAppHelper.newInstance();
                            List<ActiveCabProvider> activeCabs =
                                    cabApp.isCabAvailable(getContext(), itinerary,
                                            trainItinerary.getBoardingStationCode());
                            if (activeCabs != null && activeCabs.size() > 0) {
                                new CabNotificationHelper(context)
                                        .sendNotification(trainItinerary,
                                                trainItinerary.getBoardingStationCode(),
                                                trainItinerary.getBoardingStationName(),
                                                trainItinerary.getPnr(), true, activeCabs);
                                JalronoTracker.getInstance().trackEvent(context,
                                        "Notification",
                                        "book_cab_notification_issued",
                                        "destination_code",
                                        "station: " + trainItinerary.getBoardingStationCode());

                                saveNotificationData(preferences, countCabNotificationInOneDay++);
                                ntDepart.setSent(true);
                                ntDepart.setTrainItinerary(trainItinerary);
                                OrmDatabaseHelper.getInstance(context)
                                        .getTrainItineraryDao().update(trainItinerary);
                            }
                        }
                        NotificationTracker ntArrival = trainItinerary.getOrCreateNotifTracker(
                                CAB_NOTIFICATION_TRAIN_ARRIVAL, trainItinerary.getPnr());
                        // arriveDate is checked for null before the window test, so a missing
                        // updated deboard time means no arrival notice is sent.
                        if (!ntArrival.isSent() && arriveDate != null &&
                                DateUtils.isWithinWindow(arriveDate,
                                        max_intervaltime_for_train_notification,
                                        min_intervaltime_for_train_notification)) {
                            CabAppHelper cabApp = CabAppHelper.newInstance();
                            List<ActiveCabProvider> activeCabs =
                                    cabApp.isCabAvailable(getContext(), itinerary,
                                            trainItinerary.getDeboardingStationCode());

                            if (activeCabs != null && activeCabs.size() > 0) {
                                new CabNotificationHelper(context)
                                        .sendNotification(trainItinerary,
                                                trainItinerary.getDeboardingStationCode(),
                                                trainItinerary.getDeboardingStationName(),
                                                trainItinerary.getPnr(), false, activeCabs);
                                JalronoTracker.getInstance().trackEvent(context,
                                        "Notification",
                                        "book_cab_notification_issued",
                                        "destination_code",
                                        "station: " + trainItinerary.getDeboardingStationCode());

                                saveNotificationData(preferences, countCabNotificationInOneDay++);
                                ntArrival.setSent(true);
                                ntArrival.setTrainItinerary(trainItinerary);
                                OrmDatabaseHelper.getInstance(context)
                                        .getTrainItineraryDao().update(trainItinerary);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed database update, is logged and swallowed;
                // notices already sent and preferences already committed stay as they are.
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Takes the count as it was before the current notice. Example: with 0 it writes the current
     * time as the period start and stores 1; with 1 it keeps the old timestamp and stores 2.
     * Because the timestamp moves only at 0, the 24-hour reset in handle is measured from the
     * first notice of a period.
     */
    private void saveNotificationData(SharedPreferences preferences,
                                      int countCabNotificationInOneDay) {
        if (countCabNotificationInOneDay == 0) {
            preferences.edit().putLong(KEY_LAST_CAB_NOTIFICATION_TIME,
                    System.currentTimeMillis()).commit();
        }
        // The before-install counter grows by one for each notice sent while that package is
        // absent, and nothing here resets it.
        if (!AppInfo.isPackageInstalled(getContext(), "com.jalrono.cabs")) {
            int cabNotifyCount =
                    preferences.getInt(KEY_CAB_NOTIFICATON_COUNT_BEFORE_INSTALL, 0);
            preferences.edit().putInt(KEY_CAB_NOTIFICATON_COUNT_BEFORE_INSTALL,
                    cabNotifyCount + 1).commit();
        }
        countCabNotificationInOneDay += 1;
        preferences.edit().putInt(KEY_COUNT_CAB_NOTIFICATION_IN_ONE_DAY,
                countCabNotificationInOneDay).commit();

    }

    /**
     * Trains qualify when valid and not canceled; flights qualify only when valid, of type BOOKING
     * and not waiting on user data. Everything else returns false.
     */
    @Override
    public boolean needsHandling(TravelItinerary itinerary) {
        if (itinerary.isValid()) {
            if (itinerary instanceof TrainItinerary) {
                if (!itinerary.isCanceled()) {
                    return true;
                }
            } else if (itinerary instanceof FlightItinerary) {
                if (FlightItinerary.Type.BOOKING ==
                        ((FlightItinerary) itinerary).getType()) {
                    if (!itinerary.requiresUserData()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
