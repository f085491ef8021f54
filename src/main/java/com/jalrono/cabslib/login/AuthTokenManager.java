/*
 * Keeps per-provider access tokens in a database table and builds the sign-in URLs for the two
 * provider ids it supports, 202 and 208. Token reads, saves and deletes go through the
 * DatabaseHelper DAO, and SQL errors are printed and swallowed, so reads fall back to null.
 * getAuthUrl dispatches by id to getOlaAuthUrl or getUberAuthUrl. Each of those takes a URL
 * override from default shared preferences when one was saved with the matching setter, and
 * otherwise a built-in default. The static context field is set by every getInstance call and
 * getUberAuthUrl reads it, so getInstance must have run at least once before that static method.
 */
package com.jalrono.cabslib.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.CabsContextHolder;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.login.provider.DatabaseHelper;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthTokenManager {

    /**
     * Static, so every instance and the static URL builders share it; each constructor call
     * overwrites it with the application context.
     */
    private static Context context;

    private AuthTokenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a new instance on every call rather than caching one; the lasting effect is
     * refreshing the shared context.
     */
    public static AuthTokenManager getInstance(Context context) {
        return new AuthTokenManager(context);
    }

    /**
     * Valid here only means a stored row with a non-empty token value; the stored expiry time is
     * not consulted.
     */
    public boolean hasValidToken(int providerId) {
        AccessToken accessToken = getAccessToken(providerId);
        return (accessToken != null && StringUtils.isNotEmpty(accessToken.getAccessTokenValue()));
    }

    /**
     * Any id other than 202 or 208 returns null.
     */
    public String getAuthUrl(int providerId) {
        String url = null;

        if (202 == providerId) {
            url = getOlaAuthUrl();
        } else if (208 == providerId) {
            url = getUberAuthUrl();
        }

        return url;
    }

    /**
     * Queries by the provider_id column. If several rows match, the first returned is used; no
     * match or a SQLException gives null.
     */
    public AccessToken getAccessToken(int providerId) {
        try {
            List<AccessToken> results = DatabaseHelper.getInstance(context).getAccessTokenDao().queryBuilder().where()
                    .eq("provider_id", providerId).query();
            if (results != null && !results.isEmpty()) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing unless the id is 202 and the preference holds a non-empty token; the expiry
     * defaults to 0 when its preference is absent.
     */
    public void saveOlaToken(int providerId) {
        if (providerId == 202) {
            String accessTokenStr = PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_OLA_AUTH",
                    null);
            if (StringUtils.isNotEmpty(accessTokenStr)) {
                AccessToken.AccessTokenBuilder builder = new AccessToken.AccessTokenBuilder(providerId, accessTokenStr);
                builder.expireTime(PreferenceManager.getDefaultSharedPreferences(context).getLong("KEY_OLA_EXPIRY", 0));
                try {
                    DatabaseHelper.getInstance(context).getAccessTokenDao().createIfNotExists(builder.build());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveAccessToken(AccessToken accessToken) {
        try {
            DatabaseHelper.getInstance(context).getAccessTokenDao().createIfNotExists(accessToken);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The override under KEY_OLA_AUTH_URL wins; without it, one of two defaults is chosen by the
     * tracker's attribution target. Uses the context from CabsContextHolder, not the static field.
     */
    public static String getOlaAuthUrl() {
        return PreferenceManager.getDefaultSharedPreferences(CabsContextHolder.getInstance().getContext()).getString(
                "KEY_OLA_AUTH_URL",
                JalronoTracker.getInstance().getAttributionTarget() == JalronoTracker.AttributionTarget.MICROMAX
                        ? "https://devapi.olacabs.com/oauth2/authorize?response_type=token&client_id=YOUR_OLA_PARTNER_CLIENT_ID&redirect_uri=http://www.phonebrand.example/mobiles/smartphones&scope=profile%20booking&state=state123"
                        : "https://devapi.olacabs.com/oauth2/authorize?response_type=token&client_id=YOUR_OLA_CLIENT_ID&redirect_uri=https://www.travelapp.example&scope=profile%20booking&state=state123");
    }

    /**
     * commit writes synchronously and its success flag is ignored; from then on the saved value
     * overrides the default in getOlaAuthUrl.
     */
    public static void setOlaAuthUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(CabsContextHolder.getInstance().getContext()).edit()
        .putString("KEY_OLA_AUTH_URL", url).commit();
    }

    public static String getUberAuthUrl() {
        String signupParams = buildUberSignupParams();
        String uberAuthUrl = PreferenceManager.getDefaultSharedPreferences(CabsContextHolder.getInstance().getContext()).getString(
                "KEY_UBER_AUTH_URL",
                "https://login.uber.com/oauth/v2/authorize?show_fb=false&response_type=code&client_id=YOUR_UBER_CLIENT_ID&redirect_uri=https://www.travelapp.example/cabs&scope=request request_receipt profile");

        // Signup params are JSON text, turned into UTF-8 bytes, then Base64, then URL-encoded. For
        // example, Base64 output ending in "==" is appended as "%3D%3D", and any '+' or '/' become
        // %2B and %2F.
        if (StringUtils.isNotEmpty(signupParams)) {
            try {
                // Base64.NO_WRAP output has no line breaks and is URL-encoded before it is
                // appended.
                uberAuthUrl += "&signup_params=" + URLEncoder.encode(
                        Base64.encodeToString(signupParams.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Checks whether the Uber app is installed
        boolean appInstalled = false;
        // Reads the static context, which only the constructor sets, so calling this static method
        // before any getInstance throws NullPointerException.
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // Throws NameNotFoundException when the package is not installed, which leaves
                // appInstalled false.
                pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (!appInstalled){
            StringBuilder strBuilder = new StringBuilder();
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getFirstName())) {
                strBuilder.append("&first_name=" + IxiAuth.getInstance().getFirstName());
            }
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getLastName())) {
                strBuilder.append("&last_name=" + IxiAuth.getInstance().getLastName());
            }
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail())) {
                strBuilder.append("&email=" + IxiAuth.getInstance().getEmail());
            }
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhoneNumber())) {
                strBuilder.append("&mobile_number=%2B91" + IxiAuth.getInstance().getPhoneNumber());
            }

            strBuilder.append("&redirect_uri=" + redirectUri).append("&response_type=code").append("&payment_method=Cash");

        }

        return uberAuthUrl;
    }

    public static void setUberAuthUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(CabsContextHolder.getInstance().getContext()).edit()
        .putString("KEY_UBER_AUTH_URL", url).commit();
    }

    /**
     * As a static initializer, this is assigned when the class loads, so the methods above that
     * read it see the value.
     */
    private static String redirectUri = "https://www.travelapp.example/cabs";

    /**
     * Values are concatenated without URL encoding, and a null first name, last name or email
     * becomes the text "null" in the query. The phone number is added only when non-empty,
     * prefixed with %2B91, the encoded form of +91.
     */
    public static String buildUberGetUrl() {

        StringBuilder builder = new StringBuilder();
        builder.append("&first_name=" + IxiAuth.getInstance().getFirstName());
        builder.append("&last_name=" + IxiAuth.getInstance().getLastName());
        builder.append("&redirect_uri=" + redirectUri);
        builder.append("&response_type=token");
        builder.append("&email=" + SocialManager.getInstance().getEmail());
        builder.append("&payment_method=Cash");

        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhoneNumber())) {
            builder.append("&mobile_number=%2B91" + IxiAuth.getInstance().getPhoneNumber());
        }

        String url = "https://get.uber.com/go/?client_id=YOUR_UBER_CLIENT_ID&language_code=en&scope=ride_widgets+profile&redirect_to_login=true"
                + builder.toString();

        return url;
    }

    public void deleteAccessToken(AccessToken accessToken) {
        try {
            DatabaseHelper.getInstance(context).getAccessTokenDao().delete(accessToken);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for ids 202 and 208, the two handled by getAuthUrl.
     */
    public static boolean isSupportedProvider(int providerId) {
        return providerId == 202 || providerId == 208 ? true : false;
    }

    /**
     * Returns null when the user is not logged in or JSON building fails, and empty profile fields
     * are left out. For example, a phone number 9876543210 is stored as "+919876543210", and
     * language_code comes from the default locale, such as "en".
     */
    public static String buildUberSignupParams() {
        if (IxiAuth.getInstance().isLoggedIn()) {
            try {
                JSONObject params = new JSONObject();
                if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail())) {
                    params.put("email", IxiAuth.getInstance().getEmail());
                }
                if (StringUtils.isNotEmpty(IxiAuth.getInstance().getFirstName())) {
                    params.put("first_name", IxiAuth.getInstance().getFirstName());
                }
                if (StringUtils.isNotEmpty(IxiAuth.getInstance().getLastName())) {
                    params.put("last_name", IxiAuth.getInstance().getLastName());
                }
                if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhoneNumber())) {
                    params.put("mobile_number", "+91"+IxiAuth.getInstance().getPhoneNumber());
                }
                params.put("language_code", Locale.getDefault().getLanguage());
                params.put("payment_method", "Cash");
                return params.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
