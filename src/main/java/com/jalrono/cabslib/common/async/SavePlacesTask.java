/*
 * Background task that adds or deletes one place on the server. The constructor fixes the action,
 * the place and the place type. doInBackground hands off to savePlaces, which picks the endpoint
 * from the place type, builds a JSON body of id, address, lat and lon, and sends it through the
 * shared HttpClient as a DELETE or a POST.
 */
package com.jalrono.cabslib.common.async;

import android.os.AsyncTask;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SavePlacesTask extends AsyncTask<Object, Void, Void> {

    private ACTION action;
    private PlacesEntity place;
    private PlacesEntity.Type placeType;

    @Override
    protected Void doInBackground( Object[] params) {
        return savePlaces( params);
    }

    public enum ACTION {
        ADD, DELETE
    }

    public SavePlacesTask(ACTION action, PlacesEntity place, PlacesEntity.Type placeType) {
        this.action = action;
        this.place = place;
        this.placeType = placeType;
    }

    protected Void savePlaces( Object... params) {

        String url = null;

        // Without a place type there is no endpoint, so the task does nothing.
        if (placeType != null) {
            url = CabUrls.getUserPlacesUrl(placeType);

            try {
                JSONObject postData = null;
                if (place != null) {
                    postData = new JSONObject();
                    postData.put("id", place.getPlaceId());
                    postData.put("address", place.getAddress());
                    postData.put("lat", place.getLatitude());
                    postData.put("lon", place.getLongitude());
                }

                // action must be non-null here, because equals is called on it. A DELETE is sent
                // even without a place, with an empty body, while ADD without a place sends
                // nothing.
                if (action.equals(ACTION.DELETE)) {
                    Request.Builder builder = HttpClient.getInstance().newRequestBuilder(url);
                    builder.delete(RequestBody.create(HttpClient.MediaTypes.JSON, postData == null ? "" : postData.toString()));
                    Request request = builder.build();
                    HttpClient.getInstance().execute(request);
                } else if (postData != null) {
                    HttpClient.getInstance().postAs(String.class, url, HttpClient.MediaTypes.JSON, postData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
}
