/*
 * Hosts a clickable Google sign-in view and turns a successful Google sign-in into an app login.
 * Login starts on click, or right after the view is created unless the arguments turn auto-login
 * off. performLogin builds a fresh GoogleApiClient and launches the sign-in screen;
 * onActivityResult sends profile fields to the tracker and wraps the server auth code in a
 * LoginRequest for a loader. The loader callbacks show and dismiss a progress dialog, save the
 * LoginResult, broadcast a login action and pick one callback. The fragment then removes itself.
 * setCallbacks must be called first for the listener to hear these events.
 */
package com.jalrono.lib.auth.login.social.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.login.loaders.IxiAuthLoginLoader;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;

public class GoogleAuthenticationFragment extends Fragment {

    public static final String TAG = GoogleAuthenticationFragment.class.getSimpleName();

    public static final String TAG2 = GoogleAuthenticationFragment.class.getCanonicalName();

    /**
     * Used both as the activity request code for the sign-in screen and as the loader id in
     * restartLoader.
     */
    private static final int REQUEST_CODE_PERFORM_GOOGLE_LOGIN = 1021;

    /**
     * Bundle key that carries the LoginRequest from onActivityResult into onCreateLoader.
     */
    private static final String KEY_LOGIN_REQUEST = "KEY_LOGIN_REQUEST";

    /**
     * When there are no arguments or this key is missing, auto-login defaults to true.
     */
    private static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";

    /**
     * Server client id passed to requestServerAuthCode, so the returned auth code is meant for
     * that server.
     */
    private static final String CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    /**
     * May stay null; every use is null-checked, so events are then dropped.
     */
    private LoginCallback callbacks;

    /**
     * Null until the first performLogin, so onStart and onStop do nothing before a login has been
     * attempted.
     */
    private GoogleApiClient googleApiClient;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole inflated view acts as the button.
        View view = inflater.inflate(AuthResources.Layout.auth_fragment_google_button, container, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            // stopAutoManage releases the client's auto-managed registration with the activity, so
            // a later performLogin can register a new auto-managed client on the same activity.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean autoLogin = true;
        if (getArguments() != null) {
            autoLogin = getArguments().getBoolean(KEY_AUTO_LOGIN, true);
        }
        if (autoLogin) {
            performLogin();
        }
    }

    /**
     * Performs the login using the Google API.
     */
    public void performLogin() {

        // Returns silently, with no callback, when the fragment can't start an activity.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Offline: shows a toast and fires no callback, so onLoginStarted is never followed by an
        // end event here.
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
            return;
        }

        if (callbacks != null) callbacks.onLoginStarted();

        // Asks for email plus a server auth code; false means the code is not forced to yield a
        // refresh token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(CLIENT_ID, false)
                .build();

        // A new client is built on every call; a connection failure is reported as onLoggedOut.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (callbacks != null) callbacks.onLoggedOut();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Started through the fragment, so the result returns to this fragment's onActivityResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE_PERFORM_GOOGLE_LOGIN);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_PERFORM_GOOGLE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // Failed sign-in reports onLoggedOut but leaves the fragment in place, while a
                // non-OK result code removes it first.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount signInAccount = result.getSignInAccount();
                    // A null account ends the flow with no callback and no loader.
                    if (signInAccount != null) {
                        final String serverAuthCode = signInAccount.getServerAuthCode();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("FirstName", signInAccount.getGivenName());
                        map.put("LastName", signInAccount.getFamilyName());
                        map.put("Name", signInAccount.getDisplayName());
                        map.put("Email", signInAccount.getEmail());
                        JalronoTracker.getInstance().setCleverTapProfile(map);
                        Bundle arguments = new Bundle();
                        // The server auth code goes in as the social credential with Google grant
                        // type; the second value is null.
                        arguments.putSerializable(KEY_LOGIN_REQUEST, LoginRequest.buildSocial(serverAuthCode, null, IxiAuth.GrantType.GOOGLE));
                        LoaderManager supportLoaderManager = getLoaderManager();
                        // restartLoader drops any earlier loader with this id so the new arguments
                        // are used, and forceLoad starts it at once.
                        supportLoaderManager.restartLoader(REQUEST_CODE_PERFORM_GOOGLE_LOGIN, arguments, loginLoaderCallbacks).forceLoad();
                    }
                } else {
                    if (callbacks != null) callbacks.onLoggedOut();
                }
            } else {
                removeFragment();
                if (callbacks != null) callbacks.onLoggedOut();
            }
        }
    }

    /**
     * Sets the callbacks for the events during login.
     *
     * @param callbacks The callbacks for the event during login.
     */
    public void setCallbacks(LoginCallback callbacks) {
        this.callbacks = callbacks;
    }

    private LoaderManager.LoaderCallbacks<AuthResult> loginLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            // The dialog is created together with the loader; the last argument makes it
            // cancelable.
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", false, true);
            return new IxiAuthLoginLoader(getActivity(), (LoginRequest) args.getSerializable(KEY_LOGIN_REQUEST));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {

            // Dismissed before anything else, so it closes on every outcome, including when the
            // fragment is no longer attached.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A detached or removing fragment only removes itself; no callbacks or toasts fire.
            if (getActivity() == null || !isAdded() || isRemoving() || isDetached()) {
                removeFragment();
                return;
            }

            final Activity activity = getActivity();

            // Null is treated as an error; onLoginError then receives null.
            if (data == null || data instanceof AuthError) {

                SuperToast.create(getActivity(), getActivity().getResources().getString(AuthResources.Strings.generic_error_message),
                        3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                if (callbacks != null) {
                    callbacks.onLoginError((AuthError) data);
                }
                removeFragment();

            } else {

                // Any other AuthResult subtype is neither saved nor reported; the fragment is
                // simply removed.
                if (data instanceof LoginResult) {

                    // Saved before the checks below, because they read the token and phone status
                    // back from IxiAuth.
                    IxiAuth.getInstance().saveLoginResult((LoginResult) data);

                    Intent loginSucceededIntent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
                    activity.sendBroadcast(loginSucceededIntent);

                    UserInfo userInfo = ((LoginResult) data).getInfo();

                    if (callbacks != null) {
                        final Context context = getActivity().getApplicationContext();
                        final String packageName = context.getPackageName();
                        // Success needs a non-empty saved token plus a verified phone, unless the
                        // app's package differs from the one named here. For example, with a
                        // token, an unverified phone and that package, the flow drops to the OTP
                        // check. That check fires onPhoneVerificationInitiated only if the result
                        // is an OTP one with both mobile and prefix set; otherwise
                        // onPhoneValidationRequired fires.
                        if ((StringUtils.isNotEmpty(IxiAuth.getInstance().getToken())
                                && (IxiAuth.getInstance().isPhoneVerified() || !"com.jalrono.cabs".equals(packageName)))) {
                            SuperToast.create(getActivity(),
                                    String.format(getResources().getString(AuthResources.Strings.login_success_toast), IxiAuth.getInstance().getEmail()),
                                    3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                            callbacks.onLoginSuccessFull((LoginResult) data);
                        } else if (((LoginResult) data).isOtp()
                                && StringUtils.isNotEmpty(userInfo.getMobile()) && StringUtils.isNotEmpty(userInfo.getPrefix())) {
                            callbacks.onPhoneVerificationInitiated((LoginResult) data);
                        } else {
                            callbacks.onPhoneValidationRequired((LoginResult) data);
                        }
                    }
                }
                // Removal follows every LoginResult, whether or not callbacks are set.
                removeFragment();
            }
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }
    };

    private void removeFragment() {
        getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }
}
