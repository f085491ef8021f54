/*
 * Keeps one login session in a private SharedPreferences file: an access token with its absolute
 * expiry time, the base URL it was saved under, and the user's profile fields. loginWithAuthCode
 * posts an auth code on a worker thread, parses the JSON reply, and back on the main thread calls
 * saveToken and saveUserProfile before notifying the callback. getStoredToken and
 * isTokenForCurrentDomain read the same keys back, and return nothing once the expiry time has
 * passed. One shared instance serves all callers, so they all read and write the same file, and
 * clearSession wipes all of it.
 */
package com.jalrono.sdk.flight.base.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.NetworkConfig;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessTokenManager {

    private final SharedPreferences preferences;

    private static AccessTokenManager instance;

    private static final String PREFERENCES_NAME = "flightSdkAccessTokenConfig";

    /**
     * Prefix for token and profile keys, giving names such as defaultAccessToken_token; the stored
     * domain uses MODULE_NAME instead, giving _authentication_domain.
     */
    private final String keyPrefix = "defaultAccessToken";
    private static final String MODULE_NAME = "_authentication";


    private AccessTokenManager(Context context) {
        // Keeps the application context rather than the caller's, so the shared instance does not
        // hold on to a short-lived Context.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Used to get a singleton of {@link AccessTokenManager}
     *
     * @param context Used to open the preferences when the instance is first created
     * @return AccessTokenManager instance
     */
    public static AccessTokenManager getInstance(Context context) {
        // Only the Context of the first call is used to open the preferences; Contexts passed
        // later are ignored.
        if (instance == null) {
            instance = new AccessTokenManager(context);
        }
        return instance;
    }

    /**
     * Used to check if a valid access token is stored for the current domain
     *
     * @return true if a token is stored and was saved for the current base URL
     */
    public boolean isTokenForCurrentDomain() {
        // equalsIgnoreCase(null) is false, so a token with no recorded domain fails this check; an
        // expired token fails it too, because getStoredToken returns null.
        return getStoredToken() != null && NetworkConfig.getBaseUrl().equalsIgnoreCase(getStoredDomain());
    }

    /**
     * Used to get AccessToken if available in session
     *
     * @return AccessToken instance holding the stored expiry time, or null if missing or expired
     */
    public AccessToken getStoredToken() {
        AccessToken accessToken = null;
        long expiresDate;
        String token;
        String refreshToken;
        String tokenType;
        try {
            // -1 marks a missing value; the stored number is the absolute epoch-millisecond
            // deadline written by saveToken, not a duration.
            expiresDate = this.preferences.getLong(keyPrefix + "_date", -1L);
            token = this.preferences.getString(keyPrefix + "_token", null);
            refreshToken = this.preferences.getString(keyPrefix + "_refresh_token", null);
            tokenType = this.preferences.getString(keyPrefix + "_token_type", null);

            // The token still counts as valid at the exact expiry millisecond because the test is
            // <=; the returned object carries that absolute time in expiresIn rather than seconds
            // left.
            if (expiresDate != -1L && System.currentTimeMillis() <= expiresDate && token != null) {
                accessToken = new AccessToken(expiresDate, token, tokenType);
            }
        } catch (ClassCastException e) {
            // stored values have an unexpected type, treat as no token
        }
        return accessToken;
    }

    /**
     * Used to save AccessToken on session
     *
     * @param accessToken AccessToken instance
     */
    public void saveToken(AccessToken accessToken) {
        // Turns the server's seconds into a deadline: expires_in 3600 gives 3,600,000 ms, so a
        // save at time T stores T + 3,600,000 and getStoredToken returns the token until then.
        long expiresTime = accessToken.getExpiresIn() * 1000L;
        long expiresDate = expiresTime + System.currentTimeMillis();
        // Each key is written by its own editor; apply saves in the background, while the final
        // domain write uses commit, which blocks until saved.
        this.preferences.edit().putLong(keyPrefix + "_date", expiresDate).apply();
        this.preferences.edit().putString(keyPrefix + "_token", accessToken.getToken()).apply();
        this.preferences.edit().putString(keyPrefix + "_token_type", accessToken.getTokenType()).apply();
        // The token string also goes to the shared NetworkClient instance, in addition to being
        // stored.
        NetworkClient.getInstance().setAccessToken(accessToken.getToken());
        // Records the base URL in use at save time, which isTokenForCurrentDomain compares against
        // later.
        this.preferences.edit().putString(MODULE_NAME + "_domain", NetworkConfig.getBaseUrl()).commit();
    }

    private String getStoredDomain() {
        return this.preferences.getString(MODULE_NAME + "_domain", null);
    }

    /**
     * Used to store current user profile
     *
     * @param profile Profile of the logged in user
     */
    public void saveUserProfile(UserProfile profile) {
        // Each profile field gets its own key under the same prefix as the token keys.
        this.preferences.edit().putString(keyPrefix + "_id", profile.getUid()).apply();
        this.preferences.edit().putString(keyPrefix + "_name", profile.getName()).apply();
        this.preferences.edit().putString(keyPrefix + "_fn", profile.getFirstName()).apply();
        this.preferences.edit().putString(keyPrefix + "_ln", profile.getLastName()).apply();
        this.preferences.edit().putString(keyPrefix + "_email", profile.getEmail()).apply();
        this.preferences.edit().putString(keyPrefix + "_mobile", profile.getMobile()).apply();
        this.preferences.edit().putString(keyPrefix + "_prefix", profile.getPrefix()).apply();
    }

    /**
     * Used to get current user profile
     *
     * @return UserProfile instance
     */
    public UserProfile getUserProfile() {
        // A missing key yields null, so an empty store gives a profile whose fields are all null,
        // never a null profile.
        String id = this.preferences.getString(keyPrefix + "_id", null);
        String name = this.preferences.getString(keyPrefix + "_name", null);
        String firstName = this.preferences.getString(keyPrefix + "_fn", null);
        String lastName = this.preferences.getString(keyPrefix + "_ln", null);
        String email = this.preferences.getString(keyPrefix + "_email", null);
        String mobile = this.preferences.getString(keyPrefix + "_mobile", null);
        String prefix = this.preferences.getString(keyPrefix + "_prefix", null);
        // The constructor takes first and last name before the full name, so the argument order
        // differs from the key order above.
        return new UserProfile(id, firstName, lastName, name, email, mobile, prefix);
    }

    /**
     * Used to exchange an auth code for a new access token and user profile
     *
     * @param authCode Auth code to exchange
     * @param callback Callback to handle success or failure
     */
    public void loginWithAuthCode(final String authCode, final TokenCallback callback) {

        // AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
        // worker thread, so the callback and the saves all happen on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                FormEncodingBuilder builder = new FormEncodingBuilder();
                // The auth code is sent as a form field in the POST body.
                builder.add("authCode", authCode);
                String url = NetworkConfig.getBaseUrl() + "/api/v2/oauth/sso/login/token";
                Request.Builder requestBuilder = NetworkClient.getInstance().url(url).post(builder.build());
                String response = null;
                try {
                    // An IOException from the call or from reading the body leaves response null,
                    // which onPostExecute reports as a failure.
                    Response httpResponse = NetworkClient.getInstance().execute(requestBuilder.build(), 1);
                    response = httpResponse.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // A null or empty body is passed unchanged to onFailure, so the failure message
                // may be null.
                if (StringUtils.isNullOrEmpty(response)) {
                    if (callback != null) {
                        callback.onFailure(response);
                    }
                } else {
                    try {
                        // Every field is read with a get method, which throws JSONException when a
                        // key is missing or has the wrong type; the raw body then goes to
                        // onFailure.
                        JSONObject jObject = new JSONObject(response);
                        JSONObject jData = jObject.getJSONObject("data");
                        long expiresIn = jData.getLong("expires_in");
                        String token = jData.getString("access_token");
                        String tokenType = jData.getString("token_type");
                        AccessToken accessToken = new AccessToken(expiresIn, token, tokenType);
                        JSONObject infoObj = jData.getJSONObject("info");
                        String name = infoObj.getString("name");
                        String fName = infoObj.getString("fn");
                        String lName = infoObj.getString("ln");
                        String email = infoObj.getString("email");
                        String mobile = infoObj.getString("mobile");
                        String prefix = infoObj.getString("prefix");
                        // uid is read directly from data, not from the nested info object.
                        String uid = jData.getString("uid");
                        UserProfile userProfile = new UserProfile(uid, fName, lName, name, email, mobile, prefix);
                        // Nothing is saved until every field has parsed, so a malformed reply
                        // leaves the stored session as it was.
                        saveToken(accessToken);
                        saveUserProfile(userProfile);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(response);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Used to clear current session
     */
    public void clearSession() {
        // Removes every key in this preferences file, so the token, its domain and the profile go
        // together; commit writes synchronously.
        this.preferences.edit().clear().commit();
    }
}
