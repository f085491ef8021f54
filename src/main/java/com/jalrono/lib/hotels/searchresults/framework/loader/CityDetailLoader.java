/*
 * Fetches city details by id on a background thread and returns a CityDetail, or null when the
 * fetch throws IOException or the body is null. Unlike the Result-returning loaders beside it,
 * parsing is lenient: parseResponse fills only the fields present and returns whatever it has
 * built, even if JSON parsing stops partway.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.CityDetail;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CityDetailLoader extends AsyncTaskLoader<CityDetail> {

    public static final String TAG = CityDetailLoader.class.getSimpleName();

    private String cityId;

    public CityDetailLoader(Context context, String cityId) {
        super(context);
        this.cityId = cityId;
    }

    @Override
    public CityDetail loadInBackground() {
        try {
            String url = UrlBuilder.getCityDetailsFromCityIdUrl(cityId);
            JSONObject object = HttpClient.getInstance().fetch(JSONObject.class, url);

            if (object != null) {
                return parseResponse(object);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Callers must handle null, because it is returned both for a null body and after an
        // IOException.
        return null;
    }

    private CityDetail parseResponse(JSONObject object) {
        CityDetail cityDetail = new CityDetail();
        try {
            // The "data" value is read through getString and parsed again with new JSONObject; if
            // that text is not a JSON object, the JSONException is caught below and the
            // still-empty CityDetail is returned.
            String data = JsonUtils.getString(object, "data");
            JSONObject dataObj = new JSONObject(data);

            if (JsonUtils.has(dataObj, "id")) {
                cityDetail.setCityId(JsonUtils.getString(dataObj, "id"));
            }
            if (JsonUtils.has(dataObj, "name")) {
                cityDetail.setName(StringUtils.clean(JsonUtils.getString(dataObj, "name")));
            }
            if (JsonUtils.has(dataObj, "stateName")) {
                cityDetail.setState(StringUtils.clean(JsonUtils.getString(dataObj, "stateName")));
            }
            if (JsonUtils.has(dataObj, "latitude")) {
                cityDetail.setLatitude(JsonUtils.getDouble(dataObj, "latitude"));
            }
            if (JsonUtils.has(dataObj, "longitude")) {
                cityDetail.setLongitude(JsonUtils.getDouble(dataObj, "longitude"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityDetail;
    }
}
