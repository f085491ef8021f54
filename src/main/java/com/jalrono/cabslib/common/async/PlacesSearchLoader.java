package com.jalrono.cabslib.common.async;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes typed text to places through the places autocomplete service, biased to the given
 * point. The places come without coordinates; they are looked up when one is chosen.
 */
public class PlacesSearchLoader extends AsyncTaskLoader<List<PlacesEntity>> {

    private final String text;
    private final Double latitude;
    private final Double longitude;

    public PlacesSearchLoader(Context context, String text, Double latitude, Double longitude) {
        super(context);
        this.text = text;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Returns null when the service cannot be reached or answers with an error status.
     */
    @Override
    public List<PlacesEntity> loadInBackground() {
        try {
            String response = CacheManager.getInstance().fetch(String.class,
                    CabUrls.getPlaceAutocompleteUrl(text, latitude, longitude), 1);
            if (StringUtils.isNotEmpty(response)) {
                JSONObject json = new JSONObject(response);
                String status = JsonUtils.getString(json, "status");
                if ("OK".equalsIgnoreCase(status) || "ZERO_RESULTS".equalsIgnoreCase(status)) {
                    List<PlacesEntity> places = new ArrayList<>();
                    JSONArray predictions = json.optJSONArray("predictions");
                    for (int i = 0; predictions != null && i < predictions.length(); i++) {
                        JSONObject prediction = predictions.getJSONObject(i);
                        PlacesEntity place = new PlacesEntity();
                        place.setAddress(prediction.getString("description"));
                        place.setPlaceId(prediction.getString("place_id"));
                        places.add(place);
                    }
                    return places;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
