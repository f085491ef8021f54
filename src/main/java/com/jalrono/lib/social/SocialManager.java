package com.jalrono.lib.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.helper.PushWrapper;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SocialManager {

    public static final String TAG = SocialManager.class.getSimpleName();

    /**
     * Preference key of the login cookie.
     */
    private static final String COOKIE_LOGIN = "COOKIE_LOGIN";

    /**
     * Country code string is stored with this key.
     */
    private static final String COOKIE_COUNTRY_CODE = "COOKIE_COUNTRY_CODE";

    /**
     * The type of authentication is stored in this key.
     */
    private static final String AUTH_TYPE = "AUTH_TYPE";

    /**
     * The singleton instance of this class.
     */
    private static SocialManager instance;

    /**
     * The context used to send the logout broadcast.
     */
    private Context context;

    /**
     * The application's default preference store, from which login-related values are read.
     */
    private SharedPreferences preferences;

    /**
     * The context is kept for the logout broadcast. The store is the context's default
     * preferences, the same store the static readers below use.
     */
    private SocialManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The instance is never created lazily; calling this before init throws a RuntimeException.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("IxiSocial has not been initialized.");
        }
        return instance;
    }

    /**
     * Each call replaces any earlier instance. When no user is logged in, init runs logout, so the
     * push user info is cleared and the logout broadcast is sent on every such start.
     */
    public static void init(Context context) {
        instance = new SocialManager(context);

        List<IxiAuth.GrantType> grantTypes = new ArrayList<>();
        grantTypes.add(IxiAuth.GrantType.FACEBOOK);
        grantTypes.add(IxiAuth.GrantType.GOOGLEPLUS);
        grantTypes.add(IxiAuth.GrantType.EMAILPSSWD);

        "FACEBOOK".equalsIgnoreCase(instance.getAuthType());

        if (instance.isLoggedIn()) {
            // Passes IxiAuth's user id, user name and email, as returned by the three getters
            // below.
            PushWrapper.getInstance().setUserInfo(instance.getAuthToken(), instance.getRefreshToken(),
                    instance.getUserName());
        } else {
            instance.logout();
        }
    }

    public boolean isLoggedIn() {
        return IxiAuth.getInstance().isLoggedIn();
    }

    /**
     * Returns the fbLogin query parameter built from the stored login cookie.
     *
     * @return a string containing the query param fbLogin with the login cookie value; null if
     * no login cookie is stored
     */
    public String getFbLoginParam() {
        // Example: a stored cookie "abc" gives "fbLogin=abc"; the value is appended as stored.
        String fbLoginVal = getLoginCookieValue();
        if (fbLoginVal != null) {
            return "fbLogin=" + fbLoginVal;
        } else {
            return null;
        }
    }

    /**
     * Static form for callers without an initialized instance; it reads the same key from the
     * given context's default preferences.
     */
    public static String getFbLoginParam(Context context) {
        String fbLoginVal = getLoginCookie(context);
        if (fbLoginVal != null) {
            return "fbLogin=" + fbLoginVal;
        } else {
            return null;
        }
    }

    /**
     * Get the stored login cookie value.
     *
     * @return The string stored under the login cookie key, or null if none is stored.
     */
    public String getLoginCookieValue() {
        return preferences.getString(COOKIE_LOGIN, null);
    }

    public static String getLoginCookie(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(COOKIE_LOGIN, null);
    }

    public static String getCountryCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(COOKIE_COUNTRY_CODE, null);
    }

    public String getAuthToken() {
        return IxiAuth.getInstance().getUserId();
    }

    public String getRefreshToken() {
        return IxiAuth.getInstance().getUserName();
    }

    public String getEmail() {
        return IxiAuth.getInstance().getFirstName();
    }

    public String getProfileId() {
        return IxiAuth.getInstance().getLastName();
    }

    public String getUserName() {
        return IxiAuth.getInstance().getEmail();
    }

    public String getAuthSecret() {
        return IxiAuth.getInstance().getPhoneNumber();
    }

    /**
     * Delegates to IxiAuth's isLoginComplete, a separate check from isLoggedIn.
     */
    public boolean isAuthenticated() {
        return IxiAuth.getInstance().isLoginComplete();
    }

    public String getAuthType() {
        return preferences.getString(AUTH_TYPE, null);
    }

    /**
     * Logs the user out. Clears the push user info, resets Branch if it is enabled and
     * broadcasts the logout.
     */
    public void logout() {
        PushWrapper.getInstance().clearUserInfo();
        // Branch is reset only when the tracker reports that service enabled; the push info is
        // cleared and the broadcast sent in either case.
        if (JalronoTracker.getInstance().isEnabled(JalronoTracker.Service.BRANCH)) {
            Branch.getInstance(context).logout();
        }
        // Receivers must register for exactly this action string to learn of the logout.
        Intent intent = new Intent("com.jalrono.lib.social.ACTION_USER_LOGGED_OUT");
        context.sendBroadcast(intent);
    }
}
