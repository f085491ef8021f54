/*
 * Fetches one page of city listings on a loader's background thread and turns the JSON reply into
 * CityDetail objects. loadInBackground builds the request URL from the constructor's values,
 * fetches it through the shared CacheManager and hands any non-null reply to parseResponse. The
 * result is null when the fetch throws IOException or returns null. Otherwise it is a list that
 * may be empty or partial.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.CityDetail;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListingLoader extends AsyncTaskLoader<List<CityDetail>> {

    public static final String TAG = CityListingLoader.class.getSimpleName();

    private String xId;

    private String keys;
    
    private int skip, limit;

    public CityListingLoader(Context context, String xId, String keys, int skip, int limit) {
        super(context);
        this.xId = xId;
        this.keys = keys;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public List<CityDetail> loadInBackground() {
        List<CityDetail> cityDetails = null;
        try {
            // The URL builder takes limit before skip, the reverse of the constructor's order.
            String requestUrl = UrlBuilder.getCityListingUrl(xId, keys, limit, skip);
            JSONObject jsonResponse = CacheManager.getInstance().doGet(JSONObject.class, requestUrl);
            if (jsonResponse != null) {
                cityDetails = parseResponse(jsonResponse);
            } 
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityDetails;
    }

    private List<CityDetail> parseResponse(JSONObject jsonResponse) {
        List<CityDetail> cityDetails = new ArrayList<CityDetail>();
        try {
            // A reply flagged with exception yields an empty list rather than null.
            if (!JsonUtils.getBoolean(jsonResponse, "exception")) {
                // The data field is fetched as a string and then parsed again as an array.
                JSONArray data = new JSONArray(JsonUtils.getString(jsonResponse, "data"));
                int dataSize = data.length();
                for (int i = 0; i < dataSize; i++) {
                    CityDetail city = new CityDetail();
                    JSONObject cityJson = data.getJSONObject(i);
                    city.setxId(JsonUtils.getInteger(cityJson, "xid"));
                    // The _id and ki fields are optional, while xid, r and st are read for every
                    // entry.
                    if (JsonUtils.hasValue(cityJson, "_id")) {
                        city.setCityMngoId(JsonUtils.getJsonObject(cityJson, "_id").getString("$oid"));
                    }
                    if (JsonUtils.hasValue(cityJson, "ki")) {
                        city.setImageMongoId(JsonUtils.getJsonObject(cityJson, "ki").getJSONObject("_id").getString("$oid"));
                    }
                    city.setName(JsonUtils.getString(cityJson, "r"));
                    city.setState(JsonUtils.getString(cityJson, "st"));
                    cityDetails.add(city);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityDetails;
    }
}
