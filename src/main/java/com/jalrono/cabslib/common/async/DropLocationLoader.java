/*
 * Sends a booking's new drop location to the address endpoint from a loader's background thread
 * and turns the JSON reply into an AuthResult. loadInBackground calls updateDropLocation. That
 * method builds the request body from the booking, the chosen place and the access token stored
 * for the booking's provider, posts it through CacheManager and passes a non-empty reply to
 * parseResponse. Caught JSON and I/O failures and an empty reply all end in null, so callers must
 * handle a null result.
 */
package com.jalrono.cabslib.common.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.LabelledText;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.lib.utils.http.CacheManager.MediaTypes;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DropLocationLoader extends AsyncTaskLoader<AuthResult> {

    public static final String TAG = DropLocationLoader.class.getSimpleName();
    private Booking booking;
    private PlacesEntity place;
    private Context context;

    public DropLocationLoader(Context context, Booking booking, PlacesEntity place) {
        super(context);
        this.context = context;
        this.booking = booking;
        this.place = place;
    }

    /**
     * The "errors" key is checked first, so a reply holding both "errors" and "data" becomes an
     * AuthError. A reply with neither key, or one that fails to parse, gives null.
     */
    private AuthResult parseResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (JsonUtils.hasKey(json, "errors")) {
                json = json.getJSONObject("errors");
                // A missing code or message, or a non-numeric code, throws JSONException here and
                // the method falls through to null.
                return new AuthError(json.getInt("code"), json.getString("message"));
            } else if (JsonUtils.hasKey(json, "data")) {
                json = json.getJSONObject("data");
                LabelledText labelledText = new LabelledText();
                labelledText.setName(JsonUtils.getString(json, "status"));
                labelledText.setDescription(JsonUtils.getString(json, "message"));
                return labelledText;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AuthResult loadInBackground() {
        return updateDropLocation();
    }

    public AuthResult updateDropLocation() {
        String url = CabUrls.getAddressUrl();
        JSONObject jsonObject = new JSONObject();
        try {
            // When no token is stored for the provider, null is put for "accessToken". org.json
            // treats that as removing the key, so the body is sent without it.
            AccessToken accessToken = AuthTokenManager.getInstance(context).getAccessToken(booking.getProviderId());
            jsonObject.put("providerId", booking.getProviderId());
            jsonObject.put("bookingId", booking.getBookingId());
            jsonObject.put("accessToken", accessToken != null ? accessToken.getAccessTokenValue() : null);
            jsonObject.put("dropAddress", place.getAddress());
            // JSONObject rejects NaN or infinite doubles with JSONException, which is caught below
            // and makes the call return null.
            jsonObject.put("dropLatitude", place.getLatitude());
            jsonObject.put("dropLongitude", place.getLongitude());
            String result = CacheManager.getInstance().post(String.class, url, MediaTypes.JSON, jsonObject.toString());
            new StringBuilder().append(result);
            // A null or empty reply skips parsing and returns null.
            if (StringUtils.isNotEmpty(result)) {
                return parseResponse(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
