/*
 * Fetches, on a loader background thread, the per-passenger display options for one fare and
 * returns them as a two-level string map. The request URL is built from the fare's provider id and
 * fare key, the search key, the route type and the search token. Each entry under the response's
 * "data" object becomes an outer key, and its nested object becomes an inner map of key to string
 * value. The result is null when "data" is absent, including when the response carries "error", or
 * when any step throws.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ControlsVisibilityLoader extends AsyncTaskLoader<HashMap<String, HashMap<String, String>>> {

    public static final String TAG = ControlsVisibilityLoader.class.getSimpleName();

    /**
     * Set once in the constructor and read only by loadControlsVisibility to build the request
     * URL.
     */
    private FlightFare fare;
    private FlightSearchResponse searchResponse;
    private String searchKey;

    public ControlsVisibilityLoader(Context context, FlightFare fare, String searchKey, FlightSearchResponse searchResponse) {
        super(context);
        this.fare = fare;
        this.searchResponse = searchResponse;
        this.searchKey = searchKey;
    }

    @Override
    public HashMap<String, HashMap<String, String>> loadInBackground() {
        return loadControlsVisibility();
    }

    public HashMap<String, HashMap<String, String>> loadControlsVisibility() {
        // The response's international flag picks the route-type segment of the URL:
        // "international" when true, otherwise "domestic".
        String url = FlightUrlBuilder.buildDisplayUrl(fare.getProvider().getId(), searchKey, searchResponse.isInternational() ? "international" : "domestic", fare.getFareKey(), searchResponse.getSearchToken());
        try {
            JSONObject responseJson = NetworkClient.getInstance().fetch(JSONObject.class, url);
            if (JsonUtils.hasValue(responseJson, "data")) {
                JSONObject root = JsonUtils.optJSONObject(responseJson, "data");
                Iterator<String> paxKeys = root.keys();
                HashMap<String, HashMap<String, String>> paxMap = new HashMap<String, HashMap<String, String>>();
                while (paxKeys.hasNext()) {
                    String paxKey = paxKeys.next();
                    // The cast requires every value under "data" to be an object. A non-object
                    // value throws ClassCastException, which the catch below absorbs, so the whole
                    // result becomes null rather than a partial map.
                    JSONObject optionMap = (JSONObject) root.get(paxKey);
                    Iterator<String> keys = optionMap.keys();

                    HashMap<String, String> metaMap = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // org.json's getString coerces non-string values to text. For example,
                        // {"adult":{"count":1}} yields adult -> {count -> "1"}.
                        String value = optionMap.getString(key);
                        metaMap.put(key, value);
                    }

                    paxMap.put(paxKey, metaMap);
                }
                return paxMap;
            } else if (JsonUtils.hasValue(responseJson, "error")) {
                JSONObject errorObj = JsonUtils.optJSONObject(responseJson, "error");
                new StringBuilder("Error checking controls visibility.\nCode: ").append(errorObj.getInt("code")).append("\nMsg: ").append(errorObj.getString("message"));
            }
        } catch (Exception e) {
            // Any parse or network failure falls through to the null return below.
            e.printStackTrace();
        }
        return null;
    }

}
