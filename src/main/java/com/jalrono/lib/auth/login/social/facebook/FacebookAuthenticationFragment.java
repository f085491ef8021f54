/*
 * Fragment that signs a user in with Facebook and then exchanges the Facebook token for an app
 * login. A button tap, or auto-login when the view is created, reuses the current Facebook
 * AccessToken if there is one; otherwise it starts the SDK login. The SDK's result comes back
 * through onActivityResult, which forwards it to callbackManager and then to loginCallbacks.
 * initiateJalronoLogin fetches the Graph "me" profile, builds a LoginRequest and runs
 * IxiAuthLoginLoader. onLoadFinished saves the login, broadcasts it and picks a LoginCallback
 * method from the stored phone state. graphResponse is shared between the Graph callback and the
 * analytics call.
 */
package com.jalrono.lib.auth.login.social.facebook;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.login.loaders.IxiAuthLoginLoader;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookAuthenticationFragment extends Fragment {

    public static final String TAG = FacebookAuthenticationFragment.class.getSimpleName();
    public static final String TAG2 = FacebookAuthenticationFragment.class.getCanonicalName();

    /**
     * Reusing this id with restartLoader replaces any earlier login loader, so only the latest
     * request is delivered.
     */
    private static final int ID_LOADER_IXI_FB_LOGIN = 1;

    /**
     * Bundle key that carries the serialized LoginRequest from initiateJalronoLogin to
     * onCreateLoader.
     */
    private static final String KEY_LOGIN_REQUEST = "KEY_LOGIN_REQUEST";
    /**
     * Argument key; if there are no arguments or the key is absent, auto-login defaults to true.
     */
    private static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";

    private LoginCallback callbacks;
    private View loginButton;

    private GraphResponse graphResponse;

    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before registerCallback below and before onActivityResult forwards results to
        // it.
        callbackManager = CallbackManager.Factory.create();

        // Only these two package names change the login behavior; other apps keep the SDK's
        // default.
        if (getActivity().getPackageName().equals("com.jalrono.train.ixitrain") || getActivity().getPackageName().equals("com.jalrono.cabs")) {
            // NATIVE_ONLY when either Facebook app is installed, WEB_VIEW_ONLY otherwise.
            if(AppInfo.isAppInstalled(getActivity(), "com.facebook.lite") || AppInfo.isAppInstalled(getActivity(), "com.facebook.katana")) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
            } else {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
            }
        }
        // loginCallbacks is a field initializer, so it is already set when onCreate runs.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallbacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(AuthResources.Layout.auth_fragment_facebook_button, container, false);

        loginButton = view.findViewById(AuthResources.Id.rl_facebook);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, only the no-internet message is shown and no login starts.
                if (NetworkUtils.isConnected(getActivity())) {
                    // An existing Facebook token skips the Facebook dialog and goes straight to
                    // the app login.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        initiateJalronoLogin(AccessToken.getCurrentAccessToken());
                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(FacebookAuthenticationFragment.this,
                                Arrays.asList("public_profile", "email", "user_friends"));
                    }
                } else {
                    AppUtils.showNoInternetMessage(getActivity());
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean autoLogin = true;

        if (getArguments() != null) {
            autoLogin = getArguments().getBoolean(KEY_AUTO_LOGIN, true);
        }

        // Runs every time the view is created, so a recreated view starts the flow again unless
        // KEY_AUTO_LOGIN is false.
        if (autoLogin) {
            if (AccessToken.getCurrentAccessToken() != null) {
                initiateJalronoLogin(AccessToken.getCurrentAccessToken());
            } else {
                LoginManager.getInstance().logInWithReadPermissions(FacebookAuthenticationFragment.this,
                        Arrays.asList("public_profile", "email", "user_friends"));
            }
        }
    }

    private FacebookCallback<LoginResult> loginCallbacks = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            initiateJalronoLogin(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            // Cancel and error only dismiss the progress dialog; the LoginCallback is not
            // notified.
            ProgressDialogHelper.dismiss(getActivity());
        }

        @Override
        public void onError(FacebookException exception) {
            ProgressDialogHelper.dismiss(getActivity());
        }
    };

    private void initiateJalronoLogin(final AccessToken accessToken) {
        // Dismissed in onLoadFinished once the app login completes.
        ProgressDialogHelper.show(getActivity());

        // Make Facebook requests
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Kept so onLoadFinished can pass the Facebook profile to the analytics tracker.
                graphResponse = response;

                Bundle bundle = new Bundle();
                // The app login starts only when the profile contains an "id".
                if (JsonUtils.has(object, "id")) {
                    LoginRequest loginRequest =
                            LoginRequest.buildSocial(accessToken.getToken(), JsonUtils.getString(object, "id"), IxiAuth.GrantType.FACEBOOK);
                    bundle.putSerializable(KEY_LOGIN_REQUEST, loginRequest);

                    // restartLoader makes the loader use this new bundle instead of an older one.
                    // forceLoad is needed because the loader does not start loading by itself.
                    getLoaderManager().restartLoader(ID_LOADER_IXI_FB_LOGIN, bundle, loginLoaderCallbacks)
                            .forceLoad();
                }
            }
        });

        // Fields to fetch from Facebook
        Bundle params = new Bundle();
        // Only "id" is read here; the other fields reach the tracker through graphResponse.
        params.putSerializable("fields", "id,first_name,last_name,name");
        request.setParameters(params);
        request.executeAsync();
    }

    private LoaderManager.LoaderCallbacks<AuthResult> loginLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

            // args is the bundle passed to restartLoader and holds the LoginRequest.
            return new IxiAuthLoginLoader(getActivity(), (LoginRequest) args.getSerializable(KEY_LOGIN_REQUEST));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult result) {

            // The loader can finish after the fragment is gone; in that case no UI or callback
            // work is done.
            if (getActivity() == null || !isAdded() || isRemoving() || isDetached()) {
                return;
            }

            ProgressDialogHelper.dismiss(getActivity());

            // null means the loader got an empty body or a network failure.
            if (result == null || result instanceof AuthError) { // null or AuthError
                Toast.makeText(getActivity(), getActivity().getResources()
                        .getString(AuthResources.Strings.generic_error_message), Toast.LENGTH_SHORT).show();

                // Logging out of Facebook clears the current AccessToken, so the next tap opens
                // the Facebook login again instead of reusing the token.
                LoginManager.getInstance().logOut();
            } else if (result instanceof com.jalrono.lib.auth.common.LoginResult) {

                // Facebook Analytics tracker
                JalronoTracker.getInstance().trackFacebookUser(graphResponse);

                IxiAuth ixiAuth = IxiAuth.getInstance();
                // The login is saved before the broadcast, so receivers see the logged-in state.
                ixiAuth.saveLoginResult((com.jalrono.lib.auth.common.LoginResult) result);

                Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
                getActivity().sendBroadcast(intent);

                UserInfo userInfo = ((com.jalrono.lib.auth.common.LoginResult) result).getInfo();

                // Without callbacks, the login is still saved and broadcast, but no success toast
                // or navigation follows.
                if (callbacks == null) {
                    return;
                }

                String packageName = getActivity().getApplicationContext().getPackageName();

                // Success needs a stored phone number that is either verified or belongs to an app
                // other than the cabs package. For example, in the cabs app an unverified number
                // falls to the else branch.
                if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhoneNumber())
                        && (IxiAuth.getInstance().isPhoneVerified()
                        || !"com.jalrono.cabs".equals(packageName))) {
                    SuperToast.create(getActivity(), String.format(getResources()
                            .getString(AuthResources.Strings.login_success_toast), IxiAuth.getInstance().getName()), 3500,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();

                    callbacks.onLoginSuccessFull((com.jalrono.lib.auth.common.LoginResult) result);
                } else {
                    // With the OTP flag plus a mobile number and prefix, verification is treated
                    // as already started; otherwise the phone must be validated.
                    if (((com.jalrono.lib.auth.common.LoginResult) result).isOtp()
                            && StringUtils.isNotEmpty(userInfo.getMobile())
                            && StringUtils.isNotEmpty(userInfo.getPrefix())) {
                        callbacks.onPhoneVerificationInitiated((com.jalrono.lib.auth.common.LoginResult) result);
                    } else {
                        callbacks.onPhoneValidationRequired((com.jalrono.lib.auth.common.LoginResult) result);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the SDK deliver the Facebook login outcome to loginCallbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called before a login finishes for the result to reach a LoginCallback.
     */
    public void setCallbacks(LoginCallback callbacks) {
        this.callbacks = callbacks;
    }
}
