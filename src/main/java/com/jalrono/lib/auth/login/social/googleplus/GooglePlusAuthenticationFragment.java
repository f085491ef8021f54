/*
 * Runs a Google Plus sign-in from a button view. A click, or auto-login once the view is created,
 * first asks for the GET_ACCOUNTS permission through Dexter; when it is granted, the fragment
 * launches GooglePlusAuthenticationActivity for a result. A returned access token is wrapped in a
 * social LoginRequest and passed to IxiAuthLoginLoader, and the loader's AuthResult is routed to
 * the LoginCallback given through setCallbacks. The progressDialog field links the loader's create
 * and finish steps, and every callback call is skipped while no callbacks have been set.
 */
package com.jalrono.lib.auth.login.social.googleplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import static android.Manifest.permission.GET_ACCOUNTS;

public class GooglePlusAuthenticationFragment extends Fragment {

    public static final String TAG = GooglePlusAuthenticationFragment.class.getSimpleName();
    public static final String TAG2 = GooglePlusAuthenticationFragment.class.getCanonicalName();

    /**
     * Matched in onActivityResult to pick out the sign-in activity's result from any other result
     * delivered to this fragment.
     */
    private static final int REQUEST_CODE_PERFORM_GOOGLE_PLUS_LOGIN = 1;

    /**
     * Bundle key that carries the Serializable LoginRequest from onActivityResult to the loader's
     * onCreateLoader.
     */
    private static final String KEY_LOGIN_REQUEST = "KEY_LOGIN_REQUEST";

    /**
     * Result extra read for the access token; the sign-in activity must put the token under this
     * same string or buildSocial receives null.
     */
    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";

    /**
     * Argument key; when it is absent or there are no arguments, auto-login defaults to true.
     */
    private static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";

    /**
     * May stay null; each notification below is guarded and dropped while it is null.
     */
    private LoginCallback callbacks;

    /**
     * Assigned when the loader is created and set back to null after dismissal in onLoadFinished,
     * so it is non-null only while a login is loading.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AuthResources.Layout.auth_fragment_google_plus_button, container, false);
        // Connectivity is checked before asking for the permission, so an offline user gets a
        // toast and no permission dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    getAccountsPermission();
                }
            }
        });
        return view;
    }

    /**
     * Both branches report to permissionListener, which starts the sign-in on grant; continuing a
     * pending request avoids issuing a second check while one is still in progress.
     */
    private void getAccountsPermission(){
        // Resume an ongoing permission request instead of starting a new one
        if (Dexter.isRequestOngoing()){
            Dexter.continuePendingRequestIfPossible(permissionListener);
        } else {
            Dexter.checkPermission(permissionListener, GET_ACCOUNTS);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Auto-login is on by default, so a fragment added without arguments starts the permission
        // and sign-in flow as soon as its view exists.
        boolean autoLogin = true;
        if (getArguments() != null) {
            autoLogin = getArguments().getBoolean(KEY_AUTO_LOGIN, true);
        }

        if (autoLogin) {
            getAccountsPermission();
        }
    }

    /**
     * Public so a host can start sign-in directly, which skips the permission step done by
     * getAccountsPermission.
     */
    public void performLogin() {
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), GooglePlusAuthenticationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, REQUEST_CODE_PERFORM_GOOGLE_PLUS_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PERFORM_GOOGLE_PLUS_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK without the KEY_LOGGED_IN extra falls through with no loader and no
                // callback.
                if (data.hasExtra("KEY_LOGGED_IN")) {
                    boolean loggedIn = data.getBooleanExtra("KEY_LOGGED_IN", false);
                    if (loggedIn) {
                        Bundle bundle = new Bundle();
                        // The social id is null, so only the token and grant type identify this
                        // login. Restarting loader id 1 replaces any earlier login load with the
                        // new bundle, and forceLoad starts it at once.
                        bundle.putSerializable(KEY_LOGIN_REQUEST, LoginRequest.buildSocial(data.getStringExtra(KEY_ACCESS_TOKEN), null, IxiAuth.GrantType.GOOGLEPLUS));
                        getLoaderManager().restartLoader(1, bundle, loginLoaderCallbacks).forceLoad();
                    } else {
                        if (callbacks != null) {
                            callbacks.onLoggedOut();
                        }
                    }
                }
            } else {
                // Any result other than RESULT_OK, such as RESULT_CANCELED when the user backs
                // out, is reported as logged out rather than as an error.
                if (callbacks != null) {
                    callbacks.onLoggedOut();
                }
            }
        }
    }

    /**
     * Each handler first checks that the fragment is still added and its activity is not
     * finishing, because Dexter can answer after the user has left the screen.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    if (callbacks != null) {
                        // Fires before the sign-in activity is launched, so the host learns of the
                        // attempt even if the activity result later comes back cancelled.
                        callbacks.onLoginStarted();
                    }
                    performLogin();
                }
            }
        }

        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                // A denial starts no login; the snackbar's Settings action opens this app's
                // details screen so the permission can be granted there.
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please grant us permission to make logging in easier for you.",
                        Snackbar.LENGTH_LONG).setAction("Settings", new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                                getActivity().getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
            }
        }

        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                // Continues the request without showing any rationale, so the system permission
                // dialog appears directly.
                token.continuePermissionRequest();
            }
        }
    };

    public void setCallbacks(LoginCallback callbacks) {
        this.callbacks = callbacks;
    }

    private LoaderManager.LoaderCallbacks<AuthResult> loginLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            // Shown on each restartLoader, with indeterminate false and cancelable true, so the
            // user can dismiss it while the load goes on.
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", false, true);
            return new IxiAuthLoginLoader(getActivity(), (LoginRequest) args.getSerializable(KEY_LOGIN_REQUEST));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {

            // The dialog is dismissed before the attachment check, so it does not outlive a
            // fragment that was detached during the load.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Results that arrive for a fragment no longer attached are dropped without any
            // callback.
            if (getActivity() == null || !isAdded() || isRemoving() || isDetached()) {
                return;
            }
            // A null result counts as a failure too; it shows the same toast and reaches
            // onLoginError as null.
            if (data == null || data instanceof AuthError) {
                SuperToast.create(getActivity(), getActivity().getResources().getString(AuthResources.Strings.generic_error_message), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();

                if (callbacks != null) {
                    callbacks.onLoginError((AuthError) data);
                }
            } else {
                if (data instanceof LoginResult) {
                    // Saved before the broadcast and before the checks below, which read the
                    // token, phone state and email back from IxiAuth.getInstance().
                    IxiAuth.getInstance().saveLoginResult((LoginResult) data);

                    // Broadcast the login successfull event.
                    Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
                    getActivity().sendBroadcast(intent);

                    LoginResult loginResult = (LoginResult) data;
                    UserInfo userInfo = loginResult.getInfo();
                    if (callbacks != null) {
                        String packageName = getActivity().getApplicationContext().getPackageName();
                        // Success needs a non-empty stored token, and a verified phone only when
                        // the app's package equals the one named here; in any other package the
                        // token alone suffices. Otherwise an OTP result with both mobile and
                        // prefix set goes to onPhoneVerificationInitiated, and anything else, such
                        // as an OTP result with an empty prefix, goes to
                        // onPhoneValidationRequired.
                        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getToken()) &&
                                (IxiAuth.getInstance().isPhoneVerified() || !"com.jalrono.cabs".equals(packageName))) {
                            SuperToast.create(getActivity(), String.format(getResources().getString(AuthResources.Strings.login_success_toast), IxiAuth.getInstance().getEmail()), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                            callbacks.onLoginSuccessFull(loginResult);
                        } else if (loginResult.isOtp() && StringUtils.isNotEmpty(userInfo.getMobile()) && StringUtils.isNotEmpty(userInfo.getPrefix())) {
                            callbacks.onPhoneVerificationInitiated(loginResult);
                        } else {
                            callbacks.onPhoneValidationRequired(loginResult);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {
        }
    };

}
