/*
 * Fetches one airport's details by code on a loader background thread and returns a Result built
 * from either the parsed Airport or the exception that stopped it. loadInBackground builds the
 * detail URL from the stored code, fetches JSON through the shared HttpClient and passes it to
 * parseResponse, which needs all four fields under "data".
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Airport;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;

import org.json.JSONObject;

public class AirportLoader extends AsyncTaskLoader<Result<Airport>> {

    public static final String TAG = AirportLoader.class.getSimpleName();

    private String code;

    public AirportLoader(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    public Result<Airport> loadInBackground() {
        try {
            String url = UrlBuilder.getAirportDetailUrl(code);
            JSONObject object = HttpClient.getInstance().fetch(JSONObject.class, url);

            // A null body is not raised as an error here; control falls through to the final
            // return, which reports a bare Exception with no message.
            if (object != null) {
                return new Result<Airport>(parseResponse(object));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Result<Airport>(e);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<Airport>(e);
        }
        return new Result<Airport>(new Exception());
    }

    private Airport parseResponse(JSONObject object) throws Exception {
        JSONObject data = JsonUtils.getObject(object, "data");
        // All four keys must be present, or the thrown Exception reaches the catch in
        // loadInBackground and becomes a failed Result, so no partial Airport is ever built. The
        // constructor takes name first, then code.
        if(JsonUtils.has(data, "code") && JsonUtils.has(data, "name") && JsonUtils.has(data, "latitude") && JsonUtils.has(data, "longitude")) {
            String code = JsonUtils.getString(data, "code");
            String name = JsonUtils.getString(data, "name");
            double latitude = JsonUtils.getDouble(data, "latitude");
            double longitude = JsonUtils.getDouble(data, "longitude");
            return new Airport(name, code, latitude, longitude);
        } else {
            throw new Exception("Data missing in airport detail api");
        }
    }
}
