/*
 * Fetches availability for several trains at once and returns it as a two-level map: outer keys
 * come from the data object, and inner keys come from each of those objects' own keys.
 * fetchAvailabilityMap builds the search URL and reads it through CacheManager, and
 * parseAvailabilityMap turns every inner entry into a TrainAvailabilityResponse. Unlike the
 * single-date loaders, no entry is filtered out, so callers pick the key they need from the
 * result. The result is null on a read or parse failure.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrainAvailabilityMapLoader
        extends AsyncTaskLoader<Map<String, Map<String, TrainAvailabilityResponse>>> {

    /**
     * trainNumber, fromStation, toStation and station are only used to build the request URL.
     */
    private String trainNumber;
    private String fromStation;
    private String toStation;
    private String station;

    public TrainAvailabilityMapLoader(Context ctx, String trainNumber, String fromStation,
            String toStation, String station) {
        super(ctx);
        this.trainNumber = trainNumber;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.station = station;
    }

    @Override
    public Map<String, Map<String, TrainAvailabilityResponse>> loadInBackground() {
        return fetchAvailabilityMap();
    }

    public Map<String, Map<String, TrainAvailabilityResponse>> fetchAvailabilityMap() {

        Map<String, Map<String, TrainAvailabilityResponse>> resultMap = null;
        // The URL builder gets null in its third and fifth arguments, and the station value goes
        // in the last position.
        String url = TrainUrls.getAvailabilitySearchUrl(trainNumber, fromStation, null, toStation,
                null, station);
        try {
            String response = CacheManager.getInstance().get(String.class,
                    url, 1);
            resultMap = parseAvailabilityMap(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * For example, {"data":{"T1":{"K1":{"p":0.5,"a":"X","t":0}}}} gives T1 -> {K1 -> response with
     * prediction 0.5, status X and a Date at epoch zero}. Returns null for an empty body, a
     * missing data key or any JSONException.
     */
    private Map<String, Map<String, TrainAvailabilityResponse>> parseAvailabilityMap(
            String response) {
        try {
            if (StringUtils.isNotEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (JsonUtils.has(jsonObject, "data")) {
                    Map<String, Map<String, TrainAvailabilityResponse>> map = new HashMap<String, Map<String, TrainAvailabilityResponse>>();
                    JSONObject dataObject = JsonUtils.getObject(jsonObject, "data");

                    Iterator<?> iter = dataObject.keys();
                    while (iter.hasNext()) {
                        // Keys of an org.json object are strings, so this cast does not fail. Each
                        // outer key gets its own inner map, even when that map ends up empty.
                        String trainNo = (String) iter.next();

                        JSONObject trainObject = dataObject.getJSONObject(trainNo);
                        Map<String, TrainAvailabilityResponse> trainResponses = new HashMap<String, TrainAvailabilityResponse>();
                        Iterator<?> keyIter = trainObject.keys();
                        while (keyIter.hasNext()) {
                            String key = (String) keyIter.next();
                            // Every inner value must be an object with p, a and t. One bad entry
                            // throws, and the whole map is discarded, not just that train.
                            JSONObject responseObject = trainObject.getJSONObject(key);
                            TrainAvailabilityResponse res = new TrainAvailabilityResponse();
                            res.setPrediction(responseObject.getDouble("p"));
                            // The status is stored as sent, without the shortening done in
                            // TrainAvailabilityByDateLoader.
                            res.setSeatStatus(responseObject.getString("a"));
                            Date d = new Date();
                            // t is taken as milliseconds since the epoch, as Date.setTime expects.
                            d.setTime(responseObject.getLong("t"));
                            res.setTimeOfCaching(d);
                            trainResponses.put(key, res);
                        }
                        map.put(trainNo, trainResponses);
                    }
                    // An empty data object gives an empty map, not null.
                    return map;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
