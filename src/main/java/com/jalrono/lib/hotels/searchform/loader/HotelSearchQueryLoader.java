/*
 * Turns the text typed in the search box into autocomplete suggestions by fetching a JSON object
 * and mapping it to city and hotel entries. Cities from the "r" array come first, in response
 * order, followed by hotels from the "hr" array, all in one list of the shared base type. The
 * method returns null when the fetch yields null, throws IOException or hits a JSON parsing error.
 * Otherwise it returns a list, which may be empty.
 */
package com.jalrono.lib.hotels.searchform.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterCitySearchEntity;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterHotelSearchEntity;
import com.jalrono.lib.hotels.searchform.entity.BaseAutoCompleterSearchEntity;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelSearchQueryLoader extends AsyncTaskLoader<List<BaseAutoCompleterSearchEntity>> {

    private String searchText;

    public HotelSearchQueryLoader(Context context, String searchText) {
        super(context);
        this.searchText = searchText;
    }

    @Override
    public List<BaseAutoCompleterSearchEntity> loadInBackground() {
        String url = UrlBuilder.getHotelAutoCompleterUrl(searchText);
        try {
            HttpClient client = HttpClient.getInstance();
            JSONObject jsonObject = client.fetch(JSONObject.class, url);
            // A null response falls through to the null return at the end, the same result as a
            // failure.
            if (jsonObject != null) {
                List<BaseAutoCompleterSearchEntity> baseAutoCompleterSearchEntityList = new ArrayList<>();
                if (JsonUtils.has(jsonObject, "r")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("r");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        int hotelCount = JsonUtils.getInteger(object, "cnt");
                        // Cities with a hotel count of zero are skipped, so only places that have
                        // hotels are suggested.
                        if (hotelCount != 0) {
                            String cityTitle = StringUtils.toTitleCase(JsonUtils.getString(object, "c"));
                            // Keeps the text before the first comma, so "Pune, Maharashtra" gives
                            // "Pune". A value with no comma is kept whole.
                            int commaIndex = cityTitle.indexOf(",");
                            String cityName = commaIndex >= 0 ? cityTitle.substring(0, commaIndex) : cityTitle;
                            // Constructor arguments in order are the "i" integer, the "_id"
                            // string, the shortened city name, then the "st" and "cn" strings.
                            baseAutoCompleterSearchEntityList.add(new AutoCompleterCitySearchEntity(JsonUtils.getInteger(object, "i"),
                                    JsonUtils.getString(object, "_id"),
                                    cityName,
                                    JsonUtils.getString(object, "st"),
                                    JsonUtils.getString(object, "cn")));
                        }
                    }
                }
                if (JsonUtils.has(jsonObject, "hr")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("hr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String hotelType = JsonUtils.getString(object, "t");
                        // Only entries whose "t" is H, in either case, become hotel suggestions;
                        // other types in "hr" are dropped.
                        if ("H".equalsIgnoreCase(hotelType)) {
                            // These fields use the strict JSONObject getters, which throw
                            // JSONException when a key is missing. One incomplete hotel entry
                            // therefore makes the whole call return null and discards the cities
                            // already collected.
                            AutoCompleterHotelSearchEntity autoCompleterHotelSearchEntity = new AutoCompleterHotelSearchEntity(
                                    object.getInt("i"),
                                    object.getString("_id"),
                                    StringUtils.toTitleCase(object.getString("c")),
                                    StringUtils.toTitleCase(object.getString("ad") + ", " + object.getString("ct")));
                            baseAutoCompleterSearchEntityList.add(autoCompleterHotelSearchEntity);
                        }
                    }
                }
                return baseAutoCompleterSearchEntityList;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
