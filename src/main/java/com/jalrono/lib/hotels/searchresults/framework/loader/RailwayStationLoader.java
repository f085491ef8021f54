/*
 * Fetches a railway station's detail JSON by code and turns its data object into a RailwayStation
 * wrapped in a Result. loadInBackground builds the URL, runs the GET and hands the body to
 * parseResponse. parseResponse throws for malformed JSON or incomplete data, and loadInBackground
 * turns every such failure into an error Result.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.RailwayStation;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one railway station's details by its code. Every failure is returned as a Result holding
 * the exception instead of being thrown.
 */
public class RailwayStationLoader extends AsyncTaskLoader<Result<RailwayStation>> {

    public static final String TAG = RailwayStationLoader.class.getSimpleName();

    private String code;

    public RailwayStationLoader(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    public Result<RailwayStation> loadInBackground() {
        try {
            String url = UrlBuilder.getRailwayStationDetailUrl(code);

            JSONObject jsonObject = HttpClient.getInstance().executeGet(JSONObject.class, url);
            if (jsonObject != null) {
                RailwayStation railwayStation = parseResponse(jsonObject);
                Result<RailwayStation> railwayStationResource = new Result<>(railwayStation);

                return railwayStationResource;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Result<>(e);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<>(e);
        }

        // Reached only when the GET returned null; a bare Exception marks that case.
        return new Result<>(new Exception());
    }

    /**
     * The "data" value is read with getString and parsed again into its own object; a
     * JSONException from either step is printed and rethrown. All four of code, name, lat and lng
     * must be present, otherwise an Exception with a fixed message is thrown.
     */
    private RailwayStation parseResponse(JSONObject jsonObject) throws Exception {
        try {
            String data = JsonUtils.getString(jsonObject, "data");

            JSONObject dataJson = new JSONObject(data);

            if (JsonUtils.hasValue(dataJson, "code") && JsonUtils.hasValue(dataJson, "name")
                    && JsonUtils.hasValue(dataJson, "lat") && JsonUtils.hasValue(dataJson, "lng")) {
                String code = JsonUtils.getString(dataJson, "code");
                String name = JsonUtils.getString(dataJson, "name");

                double lat = JsonUtils.getDouble(dataJson, "lat");
                double lng = JsonUtils.getDouble(dataJson, "lng");

                RailwayStation railwayStation = new RailwayStation(name, code, lat, lng);

                return railwayStation;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        throw new Exception("Data missing in railway station detail api");
    }

}
