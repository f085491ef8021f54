/*
 * Fetches the local trains between two stations for a travel date on a background thread and
 * parses each train with its list of station stops. loadTrains requests the TrainUrls route URL
 * through CacheManager and hands the reply to parseTrains. parseTrains builds a LocalTrain for
 * each usable trains entry and calls parseSchedule for every entry of its stations array. An
 * IOException gives an empty list, while a null reply or a missing or empty trains array gives
 * null.
 */
package com.jalrono.train.ixitrain.local.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.local.model.LocalTrain;
import com.jalrono.train.ixitrain.local.model.LocalTrainSchedule;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for fetching all local trains between source and destination
 */
public class LocalTrainLoader extends AsyncTaskLoader<List<LocalTrain>> {

    private static final String TAG = LocalTrainLoader.class.getSimpleName();

    private String origin;

    private String destination;

    private String travelDate;

    public LocalTrainLoader(Context context, String origin, String destination, String travelDate) {
        super(context);
        this.origin = origin;
        this.destination = destination;
        this.travelDate = travelDate;
    }

    @Override
    public List<LocalTrain> loadInBackground() {
        return loadTrains();
    }

    public List<LocalTrain> loadTrains() {

        JSONObject response = null;
        // Starting with an empty list is what makes an IOException return empty; a completed
        // request replaces it with whatever parseTrains returns, which may be null.
        List<LocalTrain> localTrainList = new ArrayList<LocalTrain>();
        try {
            response = CacheManager.getInstance().get(JSONObject.class,
                    TrainUrls.getLocalRouteUrl(origin, destination, travelDate));
            localTrainList = parseTrains(response);
        } catch (IOException e) {
        }

        return localTrainList;

    }

    /**
     * This function is used to parse train object
     */
    private List<LocalTrain> parseTrains(JSONObject response) {
        List<LocalTrain> localTrainList = null;
        if (response != null && JsonUtils.hasKey(response, "trains")) {
            JSONArray localTrainsArray = JsonUtils.getJsonArray(response, "trains");
            if (null != localTrainsArray && localTrainsArray.length() != 0) {
                localTrainList = new ArrayList<LocalTrain>(localTrainsArray.length());
                for (int i = 0; i < localTrainsArray.length(); i++) {
                    JSONObject localTrainObject = null;
                    try {
                        localTrainObject = localTrainsArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Entries that cannot be read or are empty objects are skipped, so the result
                    // can be shorter than the array; for example, three entries with one empty
                    // object give two trains.
                    if (localTrainObject != null && localTrainObject.length() != 0) {
                        LocalTrain localTrain = new LocalTrain();
                        localTrain.setTrainNo(JsonUtils.getString(localTrainObject, "trainNo"));
                        localTrain.setName(JsonUtils.getString(localTrainObject, "name"));
                        localTrain.setDays(JsonUtils.getInteger(localTrainObject, "days"));
                        JSONArray localTrainScheduleArray = JsonUtils.getJsonArray(localTrainObject, "stations");
                        ArrayList<LocalTrainSchedule> localTrainSchedules = new ArrayList<LocalTrainSchedule>();
                        // A missing stations array gives the train an empty schedule list, and
                        // schedule entries that throw while being read are left out.
                        for (int j = 0; localTrainScheduleArray != null && j < localTrainScheduleArray.length(); j++) {
                            try {
                                localTrainSchedules.add(parseSchedule(localTrainScheduleArray.getJSONObject(j)));
                            } catch (JSONException e) {
                                // skip schedule entries that cannot be read
                            }
                        }
                        localTrain.setLocalTrainSchedules(localTrainSchedules);
                        localTrainList.add(localTrain);

                    }

                }
            }
        }

        return localTrainList;
    }

    /**
     * This function parses the schedule of a particular train
     */
    private LocalTrainSchedule parseSchedule(JSONObject trainObject) {
        // The station code comes from the nested station object, and the display name from
        // station, then Location, then LocationName, then name.
        if (null == trainObject) {
            return null;
        }

        LocalTrainSchedule localTrainsSchedule = new LocalTrainSchedule();

        localTrainsSchedule.setArrive(JsonUtils.getString(trainObject, "arrive"));
        localTrainsSchedule.setDepart(JsonUtils.getString(trainObject, "depart"));
        JSONObject stationObject = JsonUtils.getJsonObject(trainObject, "station");
        localTrainsSchedule.setCode(JsonUtils.getString(stationObject, "code"));

        JSONObject locationNameObj = JsonUtils.getJsonObject(stationObject, "Location");
        locationNameObj = JsonUtils.getJsonObject(locationNameObj, "LocationName");
        localTrainsSchedule.setStName(JsonUtils.getString(locationNameObj, "name"));

        return localTrainsSchedule;
    }

}
