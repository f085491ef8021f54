/*
 * Looks up the single nearest city for a latitude and longitude pair on a loader thread. loadCity
 * fetches a JSON object through the shared CacheManager, unwraps its "data" field and maps the
 * first entry to a City with an id and display text; a null fetch result or any exception yields
 * null.
 */
package com.jalrono.lib.packages.detail.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.City;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityByLocationLoader extends AsyncTaskLoader<City> {

    private double latitude;
    private double longitude;

    public CityByLocationLoader(Context context, double latitude, double longitude) {

        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public City loadCity() {

        try {
            JSONObject jsonCityObject = com.jalrono.lib.utils.http.CacheManager.getInstance().fetch(JSONObject.class,
                                            PackageUrls.getNearbyCityUrl(longitude, latitude), 1);
            if(jsonCityObject != null) {
                City city = new City();
                // The "data" value is read as a string and parsed a second time, so it must hold
                // JSON array text. Only index 0 is used, and an empty array throws JSONException,
                // which the catch below turns into a null result.
                JSONArray jsonCityArray = new JSONArray(jsonCityObject.getString("data"));
                JSONObject jsonObject = jsonCityArray.getJSONObject(0);
                city.setId(jsonObject.getJSONObject("_id").getString("$oid"));
                city.setText(jsonObject.getString("r"));
                return city;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public City loadInBackground() {
        return loadCity();
    }
}
