/*
 * Runs the periodic trip refresh as queued background work. Once at least an hour has passed since
 * the last run and the device is online, it picks the active trips whose data is stale and runs
 * each through NotificationHandler.handleChain. It then syncs with the server according to the app
 * mode, stamps LAST_SYNC_TIMESTAMP and sends BROADCAST_TRIPS_UPDATED locally. The connectivity
 * receiver checks that same timestamp before it enqueues work. isRefreshRequired judges staleness
 * from how long ago a trip was updated and how far away its journey is.
 */
package com.jalrono.mypnrlib.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.handlers.NotificationHandler;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.model.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

public class TripNotificationService extends JobIntentService {

    public static final String TAG = TripNotificationService.class.getSimpleName();

    public static final int JOB_ID = 1001;

    public static final String KEY_ITINERARY = "KEY_ITINERARY";
    public static final String KEY_STATION_CODE = "KEY_STATION_CODE";

    @Override
    public boolean onStopCurrentWork() {
        return super.onStopCurrentWork();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TripNotificationService.this);
        long lastSyncTimestamp = prefs.getLong("LAST_SYNC_TIMESTAMP", 0);
        // The hour check is repeated here because work also arrives from the alarm receiver, which
        // does no such check; if the check fails, the job does nothing and leaves the timestamp
        // alone.
        if (System.currentTimeMillis() - lastSyncTimestamp >= 60 * 60 * 1000 && NetworkUtils.isConnected(TripNotificationService.this)) {
            List<TravelItinerary> travelItineraries = ItineraryHelper.getActiveTrips(
                    TripNotificationService.this,
                    TravelItinerary.class
            );

            List<TravelItinerary> itinerariesToHandle = getTripsToBeHandled(travelItineraries);

            for (TravelItinerary itinerary : itinerariesToHandle) {
                StringBuilder sb = new StringBuilder();
                sb.append("Handling PNR: ");
                sb.append(itinerary.getPnr());
                NotificationHandler.handleChain(getApplicationContext(), itinerary);
            }

            //Sync with servers
            MyPNR.Mode mode = MyPNR.getInstance().getMode();
            TripSyncHelper sync = new TripSyncHelper(TripNotificationService.this);
            // Flight mode syncs for every user; a mode other than FLIGHT or TRAIN skips the sync.
            if (mode == MyPNR.Mode.FLIGHT) {
                sync.sync();
            } else if (mode == MyPNR.Mode.TRAIN) {
                if (IxiAuth.getInstance().isUserLoggedIn()) {
                    // Train mode syncs only for logged-in users.
                    sync.sync();
                }
            }

            // The time is recorded whether or not a sync ran, so requests in the next hour are
            // skipped either way; commit writes synchronously, on this worker thread.
            prefs.edit().putLong("LAST_SYNC_TIMESTAMP", System.currentTimeMillis()).commit();

            //notify that trips were updated
            Intent localIntent =
                    new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
        }
    }

    /**
     * Keeps the input order and returns an empty list when there are no active trips.
     */
    private List<TravelItinerary> getTripsToBeHandled(List<TravelItinerary> travelItineraries) {
        List<TravelItinerary> itinerariesToHandle = new ArrayList<>();
        for (TravelItinerary travelItinerary : travelItineraries) {
            if (isRefreshRequired(travelItinerary)) {
                itinerariesToHandle.add(travelItinerary);
            }
        }

        return itinerariesToHandle;
    }

    /**
     * Trips are tiered by time to journey. A week or more needs 12 hours since the last update, 2
     * to 7 days needs 6 hours, and 1 hour to 2 days needs 45 minutes. Trips under an hour away,
     * past trips and canceled ones are never refreshed, and any trip updated under an hour ago is
     * skipped first. For example, with the journey 3 days away, an update 5 hours ago gives false
     * and one 7 hours ago gives true. A null last-updated date gives true, and an exception leaves
     * whatever value was set before it.
     */
    public static boolean isRefreshRequired(TravelItinerary travelItinerary) {
        boolean isRefreshRequired = true;
        try {
            if (travelItinerary.getLastUpdated() != null) {
                long timeElapsedSinceLastUpdate = System.currentTimeMillis() - travelItinerary.getLastUpdated().getTime();
                long timeTillTrip = travelItinerary.getJourneyDate().getTime() - System.currentTimeMillis();

                if (timeElapsedSinceLastUpdate < 60 * 60 * 1000) {
                    isRefreshRequired = false;
                } else {
                    if (travelItinerary.isCanceled()) {
                        isRefreshRequired = false;
                    } else {
                        if (timeTillTrip >= 7 * 24 * 60 * 60 * 1000) {
                            if (timeElapsedSinceLastUpdate < 12 * 60 * 60 * 1000) {
                                isRefreshRequired = false;
                            }
                        } else if (timeTillTrip >= 2 * 24 * 60 * 60 * 1000) {
                            if (timeElapsedSinceLastUpdate < 6 * 60 * 60 * 1000) {
                                isRefreshRequired = false;
                            }
                        } else if (timeTillTrip >=60 * 60 * 1000) {
                            if (timeElapsedSinceLastUpdate < 45 * 60 * 1000) {
                                isRefreshRequired = false;
                            }
                        } else {
                            isRefreshRequired = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isRefreshRequired;
    }

}
