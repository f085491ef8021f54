/*
 * Loads the country mapping list from the country URL into a map keyed by each entry's "k" value,
 * holding a KeyValue of that entry's "k" and "v". Unlike a null result, an empty map comes back
 * when the response has no "data" or the request fails.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.KeyValue;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryMappingLoader extends AsyncTaskLoader<HashMap<String, KeyValue>> {

    public static final String TAG = CountryMappingLoader.class.getSimpleName();

    public CountryMappingLoader(Context context) {
        super(context);
    }

    @Override
    public HashMap<String, KeyValue> loadInBackground() {
        return loadCountryMapping();
    }

    public HashMap<String, KeyValue> loadCountryMapping() {
        // Created before the try, so a failure returns whatever entries were added before the
        // exception instead of null.
        HashMap<String, KeyValue> phoneCountryMapping = new HashMap<>();
        String url = FlightUrlBuilder.buildCountryUrl();
        try {
            JSONObject root = NetworkClient.getInstance().fetch(JSONObject.class, url);
            root.toString();
            if (root.has("data")) {
                JSONObject dataObj = root.getJSONObject("data");
                JSONArray countryMappingArr = dataObj.getJSONArray("countryMapping");

                phoneCountryMapping.clear();
                for (int i = 0; i < countryMappingArr.length(); i++) {
                    JSONObject countryMapping = countryMappingArr.getJSONObject(i);
                    // A repeated "k" replaces the earlier entry. For example,
                    // [{"k":"A","v":"1"},{"k":"A","v":"2"}] ends with A -> ("A","2").
                    phoneCountryMapping.put(countryMapping.getString("k"), new KeyValue(countryMapping.getString("k"), countryMapping.getString("v")));
                }
            } else {
                phoneCountryMapping.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneCountryMapping;
    }

}
