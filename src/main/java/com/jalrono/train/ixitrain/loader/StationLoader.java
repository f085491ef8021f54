/*
 * Resolves a list of station codes to a map read from the stations object of the server's JSON
 * reply. fetchStations builds the URL from the context and the codes, reads it through
 * CacheManager, and passes the body to parseStations. The result is null when the read fails or
 * the reply cannot be used.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StationLoader extends AsyncTaskLoader<Map<String, String>> {

    /**
     * Passed whole to the URL builder; the codes are not read or checked here.
     */
    private ArrayList<String> stationCodes;

    public StationLoader(Context ctx, ArrayList<String> stationCodes) {
        super(ctx);
        this.stationCodes = stationCodes;
    }

    @Override
    public Map<String, String> loadInBackground() {
        return fetchStations();
    }

    /**
     * Returns null when the read throws IOException or when parseStations finds nothing usable.
     */
    public Map<String, String> fetchStations() {
        Map<String, String> map = null;
        String url = TrainUrls.getStationsByCodesUrl(getContext(), stationCodes);

        try {
            String response = CacheManager.getInstance().get(String.class, url);
            map = parseStations(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies every key of the stations object into a map, with each value read through
     * JsonUtils.getString; for example, {"stations":{"ABC":"Alpha"}} gives ABC -> Alpha. Returns
     * null for an empty body, a missing stations key or malformed JSON.
     */
    private Map<String, String> parseStations(String response) {
        Map<String, String> map;
        if (StringUtils.isNotEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (JsonUtils.has(jsonObject, "stations")) {
                    map = new HashMap<String, String>();
                    JSONObject station = JsonUtils.getObject(jsonObject, "stations");
                    Iterator<?> iter = station.keys();
                    while (iter.hasNext()) {
                        // Keys of an org.json object are strings, so this cast does not fail.
                        String key = (String) iter.next();
                        map.put(key, JsonUtils.getString(station, key));
                    }
                    return map;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
