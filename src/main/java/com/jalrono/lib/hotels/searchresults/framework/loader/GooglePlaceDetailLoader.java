/*
 * Resolves a chosen place suggestion to coordinates by requesting the place-details URL for the
 * suggestion's id and turning the response into a Landmark. The Landmark's name comes from the
 * suggestion's title, not from the response. Success and each caught failure reach the caller as a
 * Result, built from the Landmark or from the exception.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.GooglePlace;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;

import org.json.JSONObject;

public class GooglePlaceDetailLoader extends AsyncTaskLoader<Result<Landmark>> {

    public static final String TAG = GooglePlaceDetailLoader.class.getSimpleName();

    private GooglePlace googlePlace;

    public GooglePlaceDetailLoader(Context context, GooglePlace googlePlace) {
        super(context);
        this.googlePlace = googlePlace;
    }

    @Override
    public Result<Landmark> loadInBackground() {
        try {
            // googlePlace must be non-null; otherwise the NullPointerException here is caught by
            // the generic handler and returned as a failed Result.
            String url = UrlBuilder.getGooglePlaceDetailUrl(googlePlace.getId());
            JSONObject object = HttpClient.getInstance().fetch(JSONObject.class, url);

            if (object != null) {
                return new Result<Landmark>(parseResponse(object));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Result<Landmark>(e);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<Landmark>(e);
        }
        return new Result<Landmark>(new Exception());
    }

    private Landmark parseResponse(JSONObject object) throws Exception {
        String status = object.getString("status");
        // Only an "OK" status, in any letter case, is parsed, and any other status throws so the
        // caller gets a failed Result. The path result.geometry.location with lat and lng must
        // exist, or the JSONException thrown is caught the same way.
        if("OK".equalsIgnoreCase(status)) {
            JSONObject result = object.getJSONObject("result");
            JSONObject geometry = result.getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
            double lat = location.getDouble("lat");
            double lng = location.getDouble("lng");
            Landmark landmark = new Landmark();
            landmark.setName(googlePlace.getTitle());
            landmark.setLatitude(lat);
            landmark.setLongitude(lng);
            return landmark;
        } else {
            throw new Exception("Unable find any location");
        }
    }
}
