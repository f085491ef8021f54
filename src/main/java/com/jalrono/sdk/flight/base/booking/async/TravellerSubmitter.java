/*
 * Sends the given passenger profiles as {"travellers":[...]} in a JSON POST to the merge-user URL
 * and reports whether the HTTP response was successful. buildTravellersJson builds the body, and
 * the request goes through NetworkClient's request builder and execute. An IOException gives
 * false.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravellerSubmitter extends AsyncTaskLoader<Boolean> {

    public static final String TAG = TravellerSubmitter.class.getSimpleName();
    /**
     * Only the reference is stored, so the list's contents at load time are what gets sent.
     */
    private List<PassengerProfile> passengers;

    public TravellerSubmitter(Context context, List<PassengerProfile> passengers) {
        super(context);
        this.passengers = passengers;
    }

    @Override
    public Boolean loadInBackground() {
        return submitTravellers();
    }

    public Boolean submitTravellers() {
        // Starts false so that any IOException below reports failure.
        boolean success = false;
        try {
            JSONObject tripsJson = buildTravellersJson();
            // Building a URL checks the string's form. A MalformedURLException is an IOException,
            // so it is caught below and gives false.
            URL url = new URL(FlightUrlBuilder.buildMergeUserUrl(getContext()));
            new StringBuilder("URL: ").append(url);

            RequestBody body = RequestBody.create(NetworkClient.MediaTypes.JSON, tripsJson.toString());
            Request request = NetworkClient.getInstance().newRequestBuilder(url.toString())
                    .post(body)
                    .build();

            Response   response = NetworkClient.getInstance().execute(Response.class, request);
            new StringBuilder("Response Code: ").append(response.code());
            // In OkHttp, isSuccessful is true for codes 200 to 299. For example, 204 gives true
            // and 400 gives false.
            success = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The "travellers" key is added only after every profile converts. If any toJsonObject call
     * throws JSONException, the body sent is an empty object.
     */
    private JSONObject buildTravellersJson() {
        JSONObject reqData = new JSONObject();
        try {
            JSONArray travellerArr = new JSONArray();
            for (PassengerProfile passenger : passengers) {
                travellerArr.put(passenger.toJsonObject());
            }
            reqData.put("travellers", travellerArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqData;
    }

}
