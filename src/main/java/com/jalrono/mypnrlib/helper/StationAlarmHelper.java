/*
 * Manages a per-PNR "wake me near my station" alarm for one train itinerary. The constructor reads
 * from the local alarm table whether an alarm already exists for the PNR. enableStationAlarm runs
 * a background loader that fetches the deboarding station's coordinates over HTTP. The loader's
 * finish callback then replaces the PNR's stored alarm and may register a geofence.
 * disableStationAlarm deletes the PNR's rows and the geofence. Both the alarmSet flag and the
 * optional Callbacks listener are updated as each path completes, and the listener only hears
 * about events after setCallbacks is called.
 */
package com.jalrono.mypnrlib.helper;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.jalrono.lib.stationalarm.GeoFencingHelper;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationAlarmHelper {

    public static final String TAG = StationAlarmHelper.class.getSimpleName();

    /**
     * Written as the km value of every alarm this helper saves; the loader path never varies it.
     */
    public static final int ALARM_KILOMETERS = 20;

    /**
     * Reusing one fixed id means restartLoader below discards any lookup still running for an
     * earlier enable request.
     */
    public static final int ID_LOADER_LAT_LNG = 4;

    public static final String KEY_STATION_CODE = "KEY_STATION_CODE";

    private TrainItinerary trainItinerary;

    private FragmentActivity activity;

    /**
     * Cached state: starts false and is flipped only by the constructor's query, a successful
     * enable, or a successful disable.
     */
    private boolean alarmSet;

    private Callbacks callbacks;

    public StationAlarmHelper(FragmentActivity activity, TrainItinerary trainItinerary) {
        this.activity = activity;
        this.trainItinerary = trainItinerary;

        // Inactive itineraries skip the query entirely, so for them alarmSet stays false even if
        // rows for the PNR exist.
        if (trainItinerary.isActive()) {
            try {
                Dao<SavedTrainAlarm, Date> trainAlarmDao = DatabaseHelper.getInstance(activity).getTrainAlarmRequestDao();
                List<SavedTrainAlarm> savedTrainAlarms = trainAlarmDao.queryBuilder().where()
                        .eq("pnr", trainItinerary.getPnr())
                        .query();
                // Any row matching the PNR counts as set; a SQLException leaves the flag at its
                // default false.
                alarmSet = !savedTrainAlarms.isEmpty();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAlarmSet() {
        return alarmSet;
    }

    public void enableStationAlarm() {
        Bundle loaderArguments = new Bundle();
        loaderArguments.putString(KEY_STATION_CODE, trainItinerary.getDeboardingStationCode());
        // forceLoad is needed because an AsyncTaskLoader does not start loading on its own; the
        // result arrives in stationLatLngLoaderCallbacks.onLoadFinished on the main thread.
        activity.getSupportLoaderManager().restartLoader(ID_LOADER_LAT_LNG, loaderArguments, stationLatLngLoaderCallbacks)
                .forceLoad();
    }

    public void disableStationAlarm() {
        try {
            Dao<SavedTrainAlarm, Date> trainAlarmRequestDao = DatabaseHelper.getInstance(activity).getTrainAlarmRequestDao();
            DeleteBuilder<SavedTrainAlarm, Date> deleteBuilder = trainAlarmRequestDao.deleteBuilder();
            // Alarm rows are matched by PNR, while the geofence below is keyed by the itinerary id
            // as a string, so both identifiers must stay stable between enable and disable.
            deleteBuilder.where().eq("pnr", trainItinerary.getPnr());
            deleteBuilder.delete();
            GeoFencingHelper.getInstance(activity).removeGeofence(String.valueOf(trainItinerary.getId()));
            alarmSet = false;
            if (callbacks != null) {
                callbacks.onStationAlarmDisabled();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Bridges the loader to the database and geofence work; onCreateLoader needs the station code
     * that enableStationAlarm puts in the arguments bundle.
     */
    private LoaderManager.LoaderCallbacks<Location> stationLatLngLoaderCallbacks = new LoaderManager.LoaderCallbacks<Location>() {
        @Override
        public Loader<Location> onCreateLoader(int id, Bundle args) {
            return new StationLatLngLoader(activity, args.getString(KEY_STATION_CODE));
        }

        @Override
        public void onLoadFinished(Loader<Location> loader, Location location) {
            // A null location covers every lookup failure: network error, bad JSON, empty response
            // or missing lat/lon.
            if (location == null) {
                if (callbacks != null) {
                    callbacks.onError();
                }
            } else {
                Dao<SavedTrainAlarm, Date> trainAlarmRequestDao =
                        DatabaseHelper.getInstance(activity).getTrainAlarmRequestDao();
                try {
                    // Clearing old rows first keeps at most one stored alarm per PNR when the user
                    // enables again.
                    DeleteBuilder<SavedTrainAlarm, Date> deleteBuilder = trainAlarmRequestDao.deleteBuilder();
                    deleteBuilder.where().eq("pnr", trainItinerary.getPnr());
                    deleteBuilder.delete();
                    SavedTrainAlarm savedTrainAlarm = new SavedTrainAlarm();
                    savedTrainAlarm.setLat(location.getLatitude());
                    savedTrainAlarm.setLng(location.getLongitude());
                    savedTrainAlarm.setStationCode(trainItinerary.getDeboardingStationCode());
                    savedTrainAlarm.setStationName(trainItinerary.getDeboardingStationName());
                    savedTrainAlarm.setKm(ALARM_KILOMETERS);
                    savedTrainAlarm.setCreationTime(System.currentTimeMillis());
                    savedTrainAlarm.setPnr(trainItinerary.getPnr());
                    // The row is first saved without enabled set, so an alarm for a trip further
                    // off stays stored but inactive.
                    trainAlarmRequestDao.createIfNotExists(savedTrainAlarm);

                    // Only arm the geofence when deboarding is at most four days away
                    if ((trainItinerary.getUpdatedDeboardTime().getTime() - System.currentTimeMillis()) <= 4 * 24 * 3600000) {
                        // 4 * 24 * 3600000 = 345,600,000 ms, which still fits in an int; a deboard
                        // time already in the past gives a negative difference and is armed too.
                        savedTrainAlarm.setEnabled(true);
                        trainAlarmRequestDao.createOrUpdate(savedTrainAlarm);
                        GeoFencingHelper.getInstance(activity).addGeoFencing(savedTrainAlarm);
                    }

                    // Reported as set even when the geofence was not armed because the trip is
                    // more than four days away.
                    alarmSet = true;
                    if (callbacks != null) {
                        callbacks.onStationAlarmEnabled();
                    }
                } catch (SQLException e) {
                    // Rows may already be deleted by this point, so an error here can leave the
                    // PNR with no stored alarm.
                    e.printStackTrace();
                    if (callbacks != null) {
                        callbacks.onError();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Location> loader) {

        }
    };

    /**
     * Static so it holds no reference to the helper or its activity; it receives only a Context
     * and the station code.
     */
    private static class StationLatLngLoader extends AsyncTaskLoader<Location> {

        private String stationCode;

        public StationLatLngLoader(Context context, String stationCode) {
            super(context);
            this.stationCode = stationCode;
        }

        @Override
        public Location loadInBackground() {
            // The station code is URL-encoded so that codes containing reserved characters still
            // form a valid query.
            String url = NetworkUtils.getBaseUrl()
                    + "/action/content/trainstation?searchFor=trainstationsLatLon"
                    + "&anchor=false&value="
                    + UrlUtils.encode(stationCode);

            try {
                JSONArray array = HttpClient.getInstance().get(JSONArray.class, url, 1);

                // A null body is treated the same as a missing station.
                if (array == null) {
                    return null;
                }

                // Only the first match is used; an empty array throws JSONException here, which is
                // caught below and ends as null.
                JSONObject stationLatLng = array.getJSONObject(0);
                if (JsonUtils.hasKey(stationLatLng, "lon") && JsonUtils.hasKey(stationLatLng, "lat")) {
                    // Both coordinates must be present; if either key is absent the station counts
                    // as unknown.
                    Location stationLocation = new Location("Location");
                    stationLocation.setLongitude(Double.parseDouble(JsonUtils.getString(stationLatLng, "lon")));
                    stationLocation.setLatitude(Double.parseDouble(JsonUtils.getString(stationLatLng, "lat")));
                    return stationLocation;
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Calls arrive on the main thread from the loader callback, or from whichever thread called
     * disableStationAlarm.
     */
    public interface Callbacks {

        void onStationAlarmEnabled();

        void onStationAlarmDisabled();

        void onError();

    }

}
