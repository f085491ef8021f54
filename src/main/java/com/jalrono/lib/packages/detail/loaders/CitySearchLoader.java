/*
 * Turns a free-text city query into City suggestions on a loader thread. loadCities fetches a JSON
 * array for the autocomplete URL through CacheManager, maps each element to a City and marks each
 * one as international or domestic; a null fetch result, an IOException or a JSONException yields
 * null instead of a list.
 */
package com.jalrono.lib.packages.detail.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.City;
import com.jalrono.lib.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CitySearchLoader extends AsyncTaskLoader {

    private String query;

    public CitySearchLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    public List<City> loadCities() {
        try {
            JSONArray jsonResults = com.jalrono.lib.utils.http.CacheManager.getInstance().fetch(JSONArray.class, PackageUrls.getTpAutoCompleteUrl(query), 1);
            if(jsonResults != null) {
                List<City> cities = new ArrayList<>();
                for(int i =0 ; i< jsonResults.length() ; i++) {
                    JSONObject jsonObject = jsonResults.getJSONObject(i);
                    City city = new City();
                    city.setText(JsonUtils.getString(jsonObject, "text"));
                    city.setUrl(JsonUtils.getString(jsonObject, "url"));
                    city.setId(JsonUtils.getString(jsonObject, "_id"));
                    city.setState(JsonUtils.getString(jsonObject, "st"));
                    // The country is copied only when co has a value, so when it is absent the
                    // City keeps its own default for the check below.
                    if (JsonUtils.hasValue(jsonObject, "co")) {
                        city.setCountry(JsonUtils.getString(jsonObject, "co"));
                    }

                    // A city counts as international unless it is India: a country other than
                    // India is enough, and with no country the display text is compared instead.
                    // For example, co "Nepal" gives true, co "India" gives false, no co with text
                    // "India" gives false, and no co with null text gives false.
                    if((city.getCountry() != null
                            && !city.getCountry().equalsIgnoreCase("india"))
                            || (city.getCountry() == null
                            && city.getText() != null
                            && !city.getText().equalsIgnoreCase("india"))) {
                        city.setInternational(true);
                    } else {
                        city.setInternational(false);
                    }

                    cities.add(city);
                }
                return cities;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Object loadInBackground() {
        return loadCities();
    }
}
