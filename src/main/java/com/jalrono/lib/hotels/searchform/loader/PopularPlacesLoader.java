/*
 * Loads the list of popular cities in the background and wraps it in a Result. loadInBackground
 * fetches a JSON object, and parseResponse maps each element of its "data" array to a CityDetail.
 * A null response, an empty list or any exception is reported as an error Result rather than a
 * value.
 */
package com.jalrono.lib.hotels.searchform.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.CityDetail;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularPlacesLoader extends AsyncTaskLoader<Result<List<CityDetail>>> {
    public static final String TAG = PopularPlacesLoader.class.getSimpleName();

    public PopularPlacesLoader(Context context) {
        super(context);

    }

    @Override
    public Result<List<CityDetail>> loadInBackground() {
        List<CityDetail> cityList;
        Result<List<CityDetail>> cityDetailResult;
        try {
            String url = UrlBuilder.getPopularPlacesUrl();
            HttpClient client = HttpClient.getInstance();
            JSONObject response = client.fetch(JSONObject.class, url);
            if (response != null) {
                cityList = parseResponse(response);
                if (cityList.isEmpty()) {
                    cityDetailResult = new Result<>(new Exception("Citylist is empty"));
                } else {
                    cityDetailResult = new Result<>(cityList);
                }
            } else {
                // A null response yields an error Result whose exception carries no message.
                cityDetailResult = new Result<>(new Exception());
            }
        } catch (IOException e) {
            e.printStackTrace();
            cityDetailResult = new Result<>(e);
        } catch (Exception e) {
            e.printStackTrace();
            cityDetailResult = new Result<>(e);
        }

        return cityDetailResult;
    }

    /**
     * Builds one CityDetail per array element, in array order. Every element must carry both "id"
     * and "name". The first element missing either one throws, which abandons the whole list, so
     * one bad entry turns the load into an error instead of being skipped.
     */
    private List<CityDetail> parseResponse(JSONObject jsonObject) throws Exception {
        List<CityDetail> cityDetailList = new ArrayList<>();

        JSONArray cityArray = JsonUtils.getJsonArray(jsonObject, "data");
        for (int i = 0; i < cityArray.length(); i++) {
            JSONObject cityObject = cityArray.getJSONObject(i);

            if (JsonUtils.has(cityObject, "id") && JsonUtils.has(cityObject, "name")) {
                CityDetail cityDetail = new CityDetail();
                cityDetail.setCityId(JsonUtils.getString(cityObject, "id"));
                cityDetail.setName(JsonUtils.getString(cityObject, "name"));
                // State, country and coordinates are read without a presence check, so their
                // values depend on how JsonUtils handles absent keys.
                cityDetail.setState(JsonUtils.getString(cityObject, "stateName"));
                cityDetail.setCountry(JsonUtils.getString(cityObject, "countryName"));
                cityDetail.setLatitude(JsonUtils.getDouble(cityObject, "latitude"));
                cityDetail.setLongitude(JsonUtils.getDouble(cityObject, "longitude"));

                cityDetailList.add(cityDetail);
            } else {
                throw new Exception("Data missing in Popular detail api");
            }
        }
        return cityDetailList;
    }
}
