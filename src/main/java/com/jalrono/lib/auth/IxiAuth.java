/*
 * Holds the signed-in session as a process-wide singleton backed by a private SharedPreferences
 * file, and is the entry point for all auth actions. init must run first, since getInstance throws
 * until it has. saveLoginResult or saveUserProfile write the file from server results, the getters
 * read it back, and clearSession wipes it. Each save or clear also updates push user info, the
 * HTTP client's auth token and Branch identity, and sends a logged-in or logged-out broadcast.
 * Login, sign-up, password reset, profile update and logout are handed to AuthDispatcher,
 * SocialLoginManager or a reflectively created login dialog.
 */
package com.jalrono.lib.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.auth.login.UserAccountSyncHelper;
import com.jalrono.lib.auth.login.social.SocialLoginManager;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.signup.SignUpFragment;
import com.jalrono.lib.auth.signup.model.SignUpRequest;
import com.jalrono.lib.auth.verify.UpdateProfileFragment;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;
import com.jalrono.lib.auth.verify.model.UpdateProfileRequest;
import com.jalrono.lib.components.helper.PushWrapper;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import io.branch.referral.Branch;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

public class IxiAuth {

    public static final String TAG = IxiAuth.class.getSimpleName();

    private Context context;

    private SharedPreferences preferences;

    private static IxiAuth instance;

    private List<GrantType> grantTypes;

    /**
     * Points at the same list object as grantTypes, so changes to the caller's list show up
     * through both fields.
     */
    public final List<GrantType> enabledGrantTypes;

    public final SocialLoginManager socialLoginManager = new SocialLoginManager();

    private String fragmentClassName;

    private AuthDispatcher authDispatcher;

    public enum GrantType {

        /**
         * Each constant carries a short code returned by getGrantValue.
         */
        FACEBOOK("fb"),
        GOOGLEPLUS("gp"),
        GOOGLE("go"),
        EMAILPSSWD("pw"),
        MICROMAX("mmx"),
        TRUECALLER("tc"),
        PHONE_OTP("photp"),
        EMAIL_OTP("emotp");

        String grantValue;

        GrantType(String grantValue) {
            this.grantValue = grantValue;
        }

        public String getGrantValue() {
            return grantValue;
        }
    }

    private Integer code;


    private IxiAuth(Context context, List<GrantType> grantTypes, String fragmentClassName) {
        this.context = context;
        // All session keys below live in this private file. COOKIE_LOGIN is the exception: it is
        // read from the default shared preferences.
        this.preferences = context.getSharedPreferences("com.jalrono.lib.auth.login.preference", Context.MODE_PRIVATE);
        this.grantTypes = grantTypes;
        this.enabledGrantTypes = grantTypes;
        this.fragmentClassName = fragmentClassName;
        this.authDispatcher = new AuthDispatcher();
    }

    public static IxiAuth getInstance() {
        if ( null == instance ) {
            // Any call made before init fails here with a RuntimeException rather than returning
            // null.
            throw new RuntimeException("IxiAuth has not been initialized.");
        }
        return instance;
    }

    public static void init(Context context, List<GrantType> grantTypes, String fragmentClassName) {
        // Each call replaces the singleton. If a session is already stored, it republishes the
        // user to push right away.
        instance = new IxiAuth(context, grantTypes, fragmentClassName);
        if (instance.isLoggedIn()) {
            PushWrapper.getInstance().setUserInfo(String.valueOf(instance.getUserId()), instance.getUserName(), instance.getEmail());
        }
    }

    public List<GrantType> getGrantTypes() {
        return grantTypes;
    }

    private String getAuthDomain() {
        return preferences.getString("AUTH_DOMAIN", null);
    }

    public boolean isLoggedIn() {
        // Needs a non-empty token and a stored auth domain equal to the current host. Switching
        // hosts makes the user look logged out without clearing anything.
        return StringUtils.isNotEmpty(preferences.getString("TOKEN", null)) && NetworkUtils.getHost().equals(getAuthDomain());
    }

    public boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    public boolean isPhoneVerified(){
        return preferences.getBoolean("PHONE_VERIFIED", false);
    }

    public boolean isLoginComplete() {
        // Complete means logged in, phone verified, a non-blank phone number and a non-empty
        // prefix; any one missing returns false.
        return isLoggedIn() && isPhoneVerified() && hasPhoneNumber() && StringUtils.isNotEmpty(getPrefix());
    }

    public boolean isProfileComplete() {
        return isLoginComplete();
    }

    public boolean hasPhoneNumber() {
        return StringUtils.isNotBlank(getPhoneNumber());
    }

    /**
     * Wipes the whole auth preferences file, including token and auth domain. Receivers must
     * listen for this exact logout action.
     */
    public void clearSession() {
        if (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // commit writes synchronously, so once this line has run, isLoggedIn is already false for
        // later calls and for receivers of the broadcast. COOKIE_LOGIN is untouched because it
        // lives in a different file.
        preferences.edit().clear().commit();
        if(CacheManager.getInstance() != null) {
            CacheManager.getInstance().setAuthToken(null);
        }
        PushWrapper.getInstance().clearUserInfo();
        if(JalronoTracker.getInstance().isEnabled(JalronoTracker.Service.BRANCH)) {
            Branch.getInstance(context).logout();
        }

        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_OUT");
        context.sendBroadcast(intent);
    }

    /**
     * Writes a subset of saveLoginResult's keys: no USER_NAME, AUTH_DOMAIN, token or expiry, and
     * no side effects beyond the preference file.
     */
    public void saveUserProfile(LoginResult loginResult) {
        UserInfo info = loginResult.getInfo();
        preferences
                .edit()
                .putString("USER_ID", loginResult.getUid())
                .putString("FIRST_NAME", info.getFirstName())
                .putString("LAST_NAME", info.getLastName())
                .putString("EMAIL", info.getEmail())
                .putString("PHONE_NUMBER", info.getMobile())
                .putString("PREFIX", info.getPrefix())
                .putString("COUNTRY_CODE", info.getAlias())
                .putBoolean("PHONE_VERIFIED", info.isPhoneVerified())
                .commit();

    }

    public void saveLoginResult(LoginResult loginResult) {
        UserInfo info = loginResult.getInfo();
        preferences
                .edit()
                .putString("USER_ID", loginResult.getUid())
                .putString("USER_NAME", info.getName())
                .putString("FIRST_NAME", info.getFirstName())
                .putString("LAST_NAME", info.getLastName())
                .putString("EMAIL", info.getEmail())
                .putString("PHONE_NUMBER", info.getMobile())
                .putString("PREFIX", info.getPrefix())
                .putString("COUNTRY_CODE", info.getAlias())
                .putBoolean("PHONE_VERIFIED", info.isPhoneVerified())
                .putString("AUTH_DOMAIN", NetworkUtils.getHost())
                .commit();

        // The token is only overwritten when the result carries one; otherwise the previous token
        // stays. Token type and expiry are written unconditionally.
        if ( StringUtils.isNotEmpty(loginResult.getAccessToken()) ) {

            preferences
                    .edit()
                    .putString("TOKEN", loginResult.getAccessToken())
                    .commit();

        }
        preferences
                .edit()
                .putString("TOKEN_TYPE" , loginResult.getTokenType())
                .commit();
        preferences
                .edit()
                .putLong("EXPIRES_IN" , loginResult.getExpiresIn())
                .commit();
        // expiresIn is treated as seconds. For example, 3600 stores the current time plus
        // 3,600,000 milliseconds.
        preferences
                .edit()
                .putLong("EXPIRES_TIME", System.currentTimeMillis() + (loginResult.getExpiresIn() * 1000L))
                .commit();

        PushWrapper.getInstance().setUserInfo(String.valueOf(getUserId()), getUserName(), getEmail());
        // Reads the token back from preferences, so the HTTP client gets the previous token when
        // this result had none.
        CacheManager.getInstance().setAuthToken(getToken());
        if(JalronoTracker.getInstance().isEnabled(JalronoTracker.Service.BRANCH)) {
            Branch.getInstance(context).setIdentity(String.valueOf(getUserId()));
        }
        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
        context.sendBroadcast(intent);
    }

    public void sendTrackingAttributes() {
        HashMap<String, Object> profile = new HashMap<String, Object>();
        profile.put("Email", getEmail());
        profile.put("Phone", getPhoneNumber());
        JalronoTracker.getInstance().setCleverTapProfile(profile);
    }

    public Integer getCode() {
        return code;
    }

    public String getUserId() {
        return preferences.getString("USER_ID", null);
    }

    public String getUserName() {
        String userName = preferences.getString("USER_NAME", null);
        // If the first name is empty, the stored USER_NAME is returned as is. Otherwise a stored
        // name equal to the first name, ignoring case, is kept; any other or empty name becomes
        // first plus last. For example, with USER_NAME "ab", FIRST_NAME "Ab" and LAST_NAME "Cd",
        // the result is "ab"; with USER_NAME "xy", it is "Ab Cd".
        if(StringUtils.isNotEmpty(getFirstName())) {
            StringBuilder sb = new StringBuilder(getFirstName());

            if(!StringUtils.isNotEmpty(userName) || !userName.equalsIgnoreCase(sb.toString())) {
                if(StringUtils.isNotEmpty(getLastName())) {
                    sb.append(" " + getLastName());
                }
                userName = sb.toString();
            }
        }
        return userName;

    }

    public String getUid() {
        return getUserId();
    }

    public String getName() {
        return getUserName();
    }

    public String getFullName() {
        return getUserName();
    }

    public String getEmail() {
        return preferences.getString("EMAIL", null);
    }

    public String getPrimaryEmail() {
        return getEmail();
    }

    public String getFirstName() {
        return preferences.getString("FIRST_NAME", null);
    }

    public String getLastName() {
        return preferences.getString("LAST_NAME", null);
    }

    public String getPrefix() {
        return preferences.getString("PREFIX", null);
    }

    public long getExpiresIn() {
        return preferences.getLong("EXPIRES_IN", 0);
    }

    public String getTokenType() {
        return preferences.getString("TOKEN_TYPE" , null);
    }

    public String getFbLoginCookie() {
        String cookie = getCookieLogin();
        // A null cookie stays null, so callers get no header value instead of a bare "fbLogin=".
        if (null != cookie) {
            cookie = "fbLogin=" + cookie;
        }
        return cookie;
    }

    public String getCookieLogin() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("COOKIE_LOGIN", null);
    }

    public String getPhoneNumber() {
        return preferences.getString("PHONE_NUMBER", null);
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    public String getMobileNumber() {
        return getPhoneNumber();
    }

    public UserPhone getUserPhone() {
        // The argument order is prefix, country code, then number; the country code is the alias
        // saved from UserInfo.
        return new UserPhone(getPrefix(), getCountryCode(), getPhoneNumber());
    }

    /** The profile picture's address; the profile here holds none, so screens show their placeholder. */
    public String getProfileImageUrl() {
        return preferences.getString("PROFILE_IMAGE_URL", null);
    }

    /** Saves the profile an update answered, keeping the session's token. */
    public void saveAuthResponse(AuthResponse authResponse) {
        saveUserProfile(authResponse.getLoginResult());
    }

    public String getCountryCode() {
        return preferences.getString("COUNTRY_CODE", null);
    }

    public String getToken() {
        return preferences.getString("TOKEN", null);
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getAuthToken() {
        return getToken();
    }

    /** The signed-in user's own id, which requests made for the user carry beside the auth token. */
    public String getUserToken() {
        return getUserId();
    }

    /*Auth Methods*/

    public void login(AppCompatActivity activity, LoginRequest loginRequest, LoginCallback loginCallback) {
        authDispatcher.login(activity, loginRequest, loginCallback);
    }

    public void login(AppCompatActivity activity, LoginRequest loginRequest, AuthenticationCallbacks callbacks) {
        // The AuthenticationCallbacks overload goes to SocialLoginManager instead of
        // AuthDispatcher.
        socialLoginManager.login(activity, loginRequest, callbacks, null);
    }

    /**
     * Shows the configured login dialog; see showLoginFragment.
     */
    public void login(FragmentActivity activity, String title, BaseLazyLoginFragment.Callbacks callbacks) {
        showLoginFragment(activity, title, callbacks);
    }

    public void signUp(AppCompatActivity activity, SignUpRequest signUpRequest, SignUpFragment.SignUpListener signUpListener) {
        authDispatcher.signUp(activity, signUpRequest, signUpListener);
    }

    public void forgotPassword(AppCompatActivity activity, final String emailId, final LoginCallback loginCallback){
        authDispatcher.forgotPassword(activity, emailId, loginCallback);
    }

    public void forgotPassword(AppCompatActivity activity, String emailId, final AuthenticationCallbacks callbacks) {
        // Adapts AuthenticationCallbacks to the LoginCallback flow. The cast holds because the
        // dispatcher only calls onForgotPassword with a ForgotPasswordResponse.
        forgotPassword(activity, emailId, new LoginCallback() {
            @Override
            public void onForgotPassword(AuthResult result, String email) {
                callbacks.onForgotPassword((ForgotPasswordResponse) result, email);
            }
        });
    }

    public void updateProfile(FragmentActivity activity, UpdateProfileRequest updateProfileRequest, UpdateProfileFragment.UpdateProfileListener listener) {
        authDispatcher.updateProfile(activity, updateProfileRequest, listener);
    }

    public void logout(LoginCallback loginCallback) {
        authDispatcher.logout(loginCallback);
    }

    public void logout() {
        // An empty LoginCallback compiles only if none of its methods are abstract. It gives
        // AuthDispatcher.logout a non-null callback to call.
        logout(new LoginCallback() {
        });
    }

    public void showLoginFragment(final FragmentActivity activity, String title, BaseLazyLoginFragment.Callbacks callbacks) {
        // A finishing activity gets no dialog and its callbacks never fire.
        if(activity.isFinishing()) {
            return;
        }
        try {
            // The login dialog class is supplied at init time and created reflectively.
            Class loginFragmentClass = Class.forName(fragmentClassName);
            // The configured class needs a public no-argument constructor and a public
            // setCallbacks(BaseLazyLoginFragment.Callbacks), and it must be a DialogFragment.
            DialogFragment loginFragment = (DialogFragment) loginFragmentClass.getConstructor().newInstance();
            loginFragmentClass.getMethod("setCallbacks", BaseLazyLoginFragment.Callbacks.class).invoke(loginFragment, callbacks);
            Bundle bundle = new Bundle();
            // The title goes in as the KEY_TITLE argument, so the fragment finds it again after
            // being recreated.
            bundle.putString("KEY_TITLE", title);
            loginFragment.setArguments(bundle);
            loginFragment.show(activity.getSupportFragmentManager(), BaseLazyLoginFragment.TAG2);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void syncUserAccount(FragmentActivity activity, UserAccountSyncHelper.Callbacks callbacks) {
        UserAccountSyncHelper.getInstance(context).sync(activity, callbacks);
    }

    public void validateUserAccount(FragmentActivity activity, UserAccountSyncHelper.Callbacks callbacks) {
        // validateUserAccount is the same operation as syncUserAccount.
        syncUserAccount(activity, callbacks);
    }


}
