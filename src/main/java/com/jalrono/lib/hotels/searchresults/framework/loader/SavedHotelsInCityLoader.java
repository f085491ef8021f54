/*
 * Loads the integer ids of the saved hotels in one city. It fetches JSON from the city URL through
 * CacheManager and copies the "data" array into a list. A missing body or a missing "data" key
 * gives an empty list, while an IOException or JSONException gives null. Callers can therefore
 * tell a failed load from a city with no saved hotels.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.lib.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved hotels loader in a city
 *
 */
public class SavedHotelsInCityLoader extends AsyncTaskLoader<List<Integer>> {

    private int cityXid;

    public SavedHotelsInCityLoader(Context context, int cityXid) {
        super(context);
        this.cityXid = cityXid;
    }

    @Override
    public List<Integer> loadInBackground() {

        String url = UrlBuilder.getSavedHotelsForCity(cityXid);

        try {
            JSONObject json = CacheManager.getInstance().get(JSONObject.class, url);

            List<Integer> savedHotelList = new ArrayList<>();

            if (json != null && JsonUtils.hasKey(json, "data")) {
                final JSONArray savedHotels = JsonUtils.getJsonArray(json, "data");
                for (int i=0; i<savedHotels.length(); i++){
                    // Each element is cast through Integer, so the "data" array must hold whole
                    // numbers that the JSON parser boxed as Integer.
                    savedHotelList.add((int)savedHotels.get(i));
                }
            }
            return savedHotelList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception; the success path returns inside the try.
        return null;
    }
}
