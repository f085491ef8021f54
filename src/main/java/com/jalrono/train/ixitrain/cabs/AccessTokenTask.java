/*
 * Exchanges a cab provider's auth code or refresh token for an access token off the main thread.
 * It posts a JSON body to the cab token URL through CacheManager, then builds an AccessToken from
 * the reply's "data" object. A null result means the request returned nothing, the reply had no
 * "data" or "accessToken", or an exception was thrown.
 */
package com.jalrono.train.ixitrain.cabs;

import android.os.AsyncTask;

import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.login.provider.AccessTokenRequest;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public class AccessTokenTask extends AsyncTask<AccessTokenRequest, Void, AccessToken> {

    @Override
    protected AccessToken doInBackground(AccessTokenRequest... params) {
        return fetchAccessToken(params);
    }

    /**
     * Runs synchronously and uses only the first request; an empty array throws inside the try and
     * so yields null.
     */
    protected AccessToken fetchAccessToken(AccessTokenRequest... params) {
        try {
            AccessTokenRequest cabTokenRequest = params[0];
            JSONObject accessRequest = new JSONObject();

            accessRequest.put("providerId", cabTokenRequest.getProviderId());

            // A non-empty auth code takes precedence, and the refresh token is sent only when the
            // code is null or empty, never both.
            if (StringUtils.isNotEmpty(cabTokenRequest.getAuthCode())) {
                accessRequest.put("authCode", cabTokenRequest.getAuthCode());
            } else {
                accessRequest.put("refreshToken", cabTokenRequest.getRefreshToken());
            }
            String result;
            result = CacheManager.getInstance().request(String.class,
                    TrainUrls.getCabTokenUrl(), CacheManager.RequestMethod.POST, accessRequest.toString());
            // A reply without "data" or without "accessToken" falls through to the final null
            // return rather than throwing.
            if (result != null) {
                JSONObject response = new JSONObject(result);
                if (response.has("data")) {
                    JSONObject data = response.getJSONObject("data");
                    if (JsonUtils.hasKey(data, "accessToken")) {
                        // The token is tagged with the provider id the request carried.
                        AccessToken.AccessTokenBuilder accessTokenBuilder = new AccessToken.AccessTokenBuilder(
                                cabTokenRequest.getProviderId(), JsonUtils.getString(data,
                                        "accessToken"));
                        if (JsonUtils.hasKey(data, "expiresIn")) {
                            // The absolute expiry is now plus "expiresIn" added as milliseconds,
                            // e.g. now 1000 and expiresIn 3600000 give 3601000; when the key is
                            // absent no expiry is set.
                            long expiryTime = Calendar.getInstance().getTimeInMillis()
                                    + JsonUtils.getLong(data, "expiresIn");
                            accessTokenBuilder.expireTime(expiryTime);
                        }
                        if (JsonUtils.hasKey(data, "tokenType")) {
                            accessTokenBuilder.tokenType(JsonUtils.getString(data, "tokenType"));
                        }
                        if (JsonUtils.hasKey(data, "refreshToken")) {
                            accessTokenBuilder.refreshToken(JsonUtils.getString(data,
                                    "refreshToken"));
                        }
                        if (JsonUtils.hasKey(data, "scope")) {
                            accessTokenBuilder.scope(JsonUtils.getString(data, "scope"));
                        }
                        return accessTokenBuilder.build();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, so callers must treat null as no token.
        return null;
    }

}
