/*
 * Runs a Truecaller sign-in from a button view. A click, or auto-login once the view is created,
 * launches TrueCallerAuthenticationActivity for a result. A returned TrueProfile becomes a social
 * LoginRequest that is run through IxiAuthLoginLoader, and the loader's AuthResult is mapped onto
 * LoginCallback methods. Unlike the Google Plus flow there is no permission step, and a cancelled
 * sign-in reaches the host as onSSOLoginError with null.
 */
package com.jalrono.lib.auth.login.social.truecaller;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.loaders.IxiAuthLoginLoader;
import com.jalrono.lib.auth.login.mmx.MmxResponse;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.truecaller.android.sdk.TrueProfile;

public class TrueCallerAuthenticationFragment extends Fragment {

    public static final String TAG = TrueCallerAuthenticationFragment.class.getSimpleName();
    public static final String TAG2 = TrueCallerAuthenticationFragment.class.getCanonicalName();

    /**
     * Matched in onActivityResult to pick out the Truecaller activity's result.
     */
    private static final int REQUEST_CODE_PERFORM_TRUE_CALLER_LOGIN = 100;

    /**
     * Restarting this one id for each login replaces any earlier login load.
     */
    private static final int ID_LOADER_LOGIN = 1;

    private static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";

    private LoginCallback callbacks;

    private ProgressDialog progressDialog;

    /**
     * Bundle key shared between login and onCreateLoader for the Serializable request.
     */
    public static final String KEY_LOGIN_REQUEST = "KEY_LOGIN_REQUEST";

    public static TrueCallerAuthenticationFragment newInstance() {
        return new TrueCallerAuthenticationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(AuthResources.Layout.auth_fragment_true_caller, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    performLogin();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Auto-login defaults to true, so adding the fragment without arguments launches the
        // Truecaller activity as soon as the view is created.
        boolean autoLogin = true;
        if (getArguments() != null) {
            autoLogin = getArguments().getBoolean(KEY_AUTO_LOGIN, true);
        }

        if (autoLogin) {
            performLogin();
        }
    }

    public void performLogin() {
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), TrueCallerAuthenticationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, REQUEST_CODE_PERFORM_TRUE_CALLER_LOGIN);
        }
    }

    private void login(TrueProfile profile) {
        // A null profile starts no loader and sends no callback.
        if (profile != null) {

            // The token is the string forms of profile.r and profile.s joined by "~"; by Java
            // string concatenation a null field shows up as the text "null".
            LoginRequest loginRequest = LoginRequest.buildSocial(profile.r + "~" + profile.s, null, IxiAuth.GrantType.TRUECALLER);
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_LOGIN_REQUEST, loginRequest);
            getLoaderManager().restartLoader(ID_LOADER_LOGIN, bundle, loginLoaderCallbacks).forceLoad();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PERFORM_TRUE_CALLER_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // The profile is used only when callbacks have been set; without callbacks an OK
                // result starts no loader.
                if (data.hasExtra(TrueCallerAuthenticationActivity.KEY_TRUE_CALLER_PROFILE) && callbacks != null) {
                    TrueProfile profile = data.getParcelableExtra(TrueCallerAuthenticationActivity.KEY_TRUE_CALLER_PROFILE);
                    if (profile != null) {
                        login(profile);
                    }
                }
            } else {
                // Any result other than RESULT_OK, including the RESULT_CANCELED the activity sets
                // on failure, reaches the host as onSSOLoginError(null).
                if (callbacks != null) {
                    callbacks.onSSOLoginError(null);
                }
            }
        }
    }

    public void setCallbacks(LoginCallback callbacks) {
        this.callbacks = callbacks;
    }

    private LoaderManager.LoaderCallbacks<AuthResult> loginLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            // Shown on each restartLoader and cancelable by the user; onLoadFinished dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", false, true);
            return new IxiAuthLoginLoader(getActivity(), (LoginRequest) args.getSerializable(KEY_LOGIN_REQUEST));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {


            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Cases are tested in order: null goes to onSSOLoginError(null); AuthError shows only
            // a toast and no callback; LoginResult is saved, broadcast, toasted and passed to
            // onLoginSuccessFull; MmxResponse goes to onSSOLoginError.
            if (data == null) {
                if (callbacks != null) {
                    callbacks.onSSOLoginError(null);
                }
            } else if (data instanceof AuthError) {
                SuperToast.create(getActivity(), "Truecaller login doesn't seem to work. Please try logging in with the other options.", 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            } else if (data instanceof LoginResult) {
                LoginResult loginResult = (LoginResult) data;
                // Saved before the broadcast and the toast, which reads the email back from
                // IxiAuth.
                IxiAuth.getInstance().saveLoginResult(loginResult);

                // Broadcast the login successfull event.
                Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
                getActivity().sendBroadcast(intent);

                SuperToast.create(getActivity(), String.format(getResources().getString(AuthResources.Strings.login_success_toast), IxiAuth.getInstance().getEmail()), 3500,
                        Style.getStyle(2, SuperToast.Animations.FLYIN)).show();

                if (callbacks != null) {
                    callbacks.onLoginSuccessFull(loginResult);
                }

            } else if (data instanceof MmxResponse) {
                if (callbacks != null) {
                    callbacks.onSSOLoginError((MmxResponse) data);
                }
            }
        }


        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {
        }
    };

    /**
     * Host-facing contract with a server-error callback and a profile-shared callback; this
     * fragment itself reports through LoginCallback.
     */
    public interface Callbacks {

        /**
         * This callback is fired when there is any error while login.
         *
         * @param error Error returned by the server.
         */
        void onAuthError(MmxResponse error);

        /**
         * This callback is fired when the user's profile has been shared.
         *
         * @param profile User information related to profile.
         */
        void onProfileShared(TrueProfile profile);
    }
}
