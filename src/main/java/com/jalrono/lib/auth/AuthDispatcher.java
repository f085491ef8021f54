/*
 * Drives the auth flows for an activity and turns their outcomes into toasts, stored session state
 * and listener calls. login routes each request by grant type: social types attach a UI-less
 * fragment that owns the callback, and the password type runs a loader. Sign-up, forgot-password
 * and profile update each build a one-off LoaderCallbacks that shows a progress dialog, starts a
 * loader under id 1 and reads the AuthResult it returns. Logout posts to the logout URL on a
 * background task and then wipes the session. Saved state lives in the IxiAuth singleton, so it
 * must be initialised before any result arrives.
 */
package com.jalrono.lib.auth;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.login.loaders.IxiAuthLoginLoader;
import com.jalrono.lib.auth.login.social.facebook.FacebookAuthenticationFragment;
import com.jalrono.lib.auth.login.social.google.GoogleAuthenticationFragment;
import com.jalrono.lib.auth.login.social.googleplus.GooglePlusAuthenticationFragment;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.login.social.truecaller.TrueCallerAuthenticationFragment;
import com.jalrono.lib.auth.signup.SignUpFragment;
import com.jalrono.lib.auth.signup.loader.SignUpLoader;
import com.jalrono.lib.auth.signup.model.SignUpRequest;
import com.jalrono.lib.auth.verify.UpdateProfileFragment;
import com.jalrono.lib.auth.verify.loader.ForgotPasswordLoader;
import com.jalrono.lib.auth.verify.loader.UpdateProfileLoader;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;
import com.jalrono.lib.auth.verify.model.UpdateProfileRequest;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class AuthDispatcher {

    public static final String TAG = AuthDispatcher.class.getSimpleName();

    /**
     * Protected, so instances are expected to come from IxiAuth, which holds one per init call.
     */
    protected AuthDispatcher() {

    }

    /**
     * Only FACEBOOK, GOOGLEPLUS, EMAILPSSWD, TRUECALLER and GOOGLE are routed here; MICROMAX,
     * PHONE_OTP, EMAIL_OTP or any other value returns without doing anything or calling
     * loginCallback.
     */
    public void login(AppCompatActivity appCompatActivity, final LoginRequest loginRequest, final LoginCallback loginCallback) {

        if (IxiAuth.GrantType.FACEBOOK == loginRequest.getGrantType()) {
            showFacebookFragment(appCompatActivity, loginCallback);
        } else if (IxiAuth.GrantType.GOOGLEPLUS == loginRequest.getGrantType()) {
            showGooglePlusFragment(appCompatActivity, loginCallback);
        } else if (IxiAuth.GrantType.EMAILPSSWD == loginRequest.getGrantType()) {
            loginWithPassword(appCompatActivity, loginRequest, loginCallback);
        } else if (IxiAuth.GrantType.TRUECALLER == loginRequest.getGrantType()) {
            showTrueCallerFragment(appCompatActivity, loginCallback);
        } else if (IxiAuth.GrantType.GOOGLE == loginRequest.getGrantType()) {
            showGoogleFragment(appCompatActivity, loginCallback);
        }
    }

    private void showTrueCallerFragment(AppCompatActivity appCompatActivity, LoginCallback loginCallback) {
        // Each call adds a new fragment, even if one with the same tag is already attached. The
        // callback is set before commit so it is in place when the fragment starts.
        TrueCallerAuthenticationFragment trueCallerAuthenticationFragment = new TrueCallerAuthenticationFragment();
        trueCallerAuthenticationFragment.setCallbacks(loginCallback);
        // Adding with only a tag and no container gives the fragment no view slot; commit is
        // asynchronous, so the fragment is not attached when this method returns.
        appCompatActivity.getSupportFragmentManager().beginTransaction().add(trueCallerAuthenticationFragment, TrueCallerAuthenticationFragment.TAG2).commit();
    }

    private void showFacebookFragment(AppCompatActivity appCompatActivity, LoginCallback loginCallback) {
        FacebookAuthenticationFragment facebookAuthenticationFragment = new FacebookAuthenticationFragment();
        facebookAuthenticationFragment.setCallbacks(loginCallback);
        appCompatActivity.getSupportFragmentManager().beginTransaction().add(facebookAuthenticationFragment, FacebookAuthenticationFragment.TAG2).commit();
    }

    private void showGooglePlusFragment(AppCompatActivity appCompatActivity, LoginCallback loginCallback) {
        GooglePlusAuthenticationFragment googlePlusAuthenticationFragment = new GooglePlusAuthenticationFragment();
        googlePlusAuthenticationFragment.setCallbacks(loginCallback);
        appCompatActivity.getSupportFragmentManager().beginTransaction().add(googlePlusAuthenticationFragment, GooglePlusAuthenticationFragment.TAG2).commit();
    }

    private void showGoogleFragment(AppCompatActivity appCompatActivity, LoginCallback loginCallback) {
        // Unlike the other social flows, a repeat call while a Google fragment is attached adds
        // nothing, and that call's loginCallback is never registered.
        if (appCompatActivity.getSupportFragmentManager().findFragmentByTag(GoogleAuthenticationFragment.TAG2) == null) {
            GoogleAuthenticationFragment googleAuthenticationFragment = new GoogleAuthenticationFragment();
            googleAuthenticationFragment.setCallbacks(loginCallback);
            appCompatActivity.getSupportFragmentManager().beginTransaction().add(googleAuthenticationFragment, GoogleAuthenticationFragment.TAG2).commit();
        }
    }

    private void loginWithPassword(final AppCompatActivity appCompatActivity, final LoginRequest loginRequest, final LoginCallback loginCallback) {
        // Each call builds its own callbacks object, so progressDialog belongs to this one
        // request.
        LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks() {

            private ProgressDialog progressDialog;

            // Runs when restartLoader below is called, so onLoginStarted and the dialog appear
            // before any network work.
            public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

                if (loginCallback != null) {
                    loginCallback.onLoginStarted();
                }

                // The dialog is cancelable and has no cancel listener, so dismissing it does not
                // stop the loader; its result is still handled when it arrives.
                progressDialog = ProgressDialog.show(appCompatActivity, null, appCompatActivity.getResources().getString(AuthResources.Strings.login_progress), false, true);
                return new IxiAuthLoginLoader(appCompatActivity, loginRequest);
            }

            public void onLoadFinished(Loader loader, Object data) {
                // The raw callbacks type hands data over as Object; the loader has to deliver an
                // AuthResult or null, or this cast throws.
                handleResult(loader, (AuthResult) data);
            }

            public void onLoaderReset(Loader loader) {
            }

            public void handleResult(Loader<AuthResult> loader, AuthResult result) {
                // When the activity is finishing, the result is dropped completely: nothing is
                // saved, the dialog is not dismissed here and loginCallback is not called.
                if (appCompatActivity.isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A null result shows only the generic toast; loginCallback gets neither success
                // nor error.
                if (result == null) {
                    SuperToast.create(appCompatActivity, appCompatActivity.getResources().getString(AuthResources.Strings.generic_error_message), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                } else if (result instanceof AuthError) {
                    // Error code 1002 adds a combination-error toast, and onLoginError still
                    // follows for every AuthError.
                    if (((AuthError) result).getCode() == 1002) {
                        SuperToast.create(appCompatActivity, appCompatActivity.getString(AuthResources.Strings.err_valid_combination), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                    }
                    if (loginCallback != null) {
                        loginCallback.onLoginError(((AuthError) result));
                    }
                } else if (result instanceof LoginResult) {
                    // The result is saved before the branch below, because getToken and
                    // isPhoneVerified read the stored preferences rather than the result object.
                    IxiAuth.getInstance().saveLoginResult((LoginResult) result);
                    IxiAuth.getInstance().sendTrackingAttributes();
                    UserInfo userInfo = ((LoginResult) result).getInfo();

                    if (loginCallback != null) {
                        String packageName = appCompatActivity.getApplicationContext().getPackageName();
                        // Success needs a stored token and either a verified phone or any package
                        // name other than the one checked here. Otherwise, an OTP result carrying
                        // both mobile and prefix starts verification, and every other case asks
                        // for phone validation. For example, with a token present, the phone
                        // unverified, the checked package, isOtp true and both fields set, the
                        // result is onPhoneVerificationInitiated.
                        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getToken()) && (IxiAuth.getInstance().isPhoneVerified()
                                || !"com.jalrono.cabs".equals(packageName))) {
                            SuperToast.create(appCompatActivity, String.format(appCompatActivity.getResources().getString(AuthResources.Strings.login_success_toast), IxiAuth.getInstance().getEmail()), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                            loginCallback.onLoginSuccessFull((LoginResult) result);
                        } else if (((LoginResult) result).isOtp()
                                && StringUtils.isNotEmpty(userInfo.getMobile())
                                && StringUtils.isNotEmpty(userInfo.getPrefix())) {
                            loginCallback.onPhoneVerificationInitiated((LoginResult) result);
                        } else {
                            loginCallback.onPhoneValidationRequired((LoginResult) result);
                        }
                    }
                }
            }
        };

        // All four loader flows use id 1 on the activity's loader manager, so starting one while
        // another is running replaces the earlier callbacks. forceLoad starts loading at once
        // instead of relying on the loader's own start logic.
        appCompatActivity.getSupportLoaderManager().restartLoader(1, null, callbacks).forceLoad();
    }

    public void signUp(final AppCompatActivity appCompatActivity, final SignUpRequest signUpRequest, final SignUpFragment.SignUpListener signUpListener) {

        LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks() {

            private ProgressDialog progressDialog;

            // Mirrors loginWithPassword: onSignUpStarted fires and the dialog opens only once the
            // loader is created.
            public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
                if (signUpListener != null) {
                    signUpListener.onSignUpStarted();
                }

                progressDialog = ProgressDialog.show(appCompatActivity, null, appCompatActivity.getResources().getString(AuthResources.Strings.loading), false, true);
                return new SignUpLoader(appCompatActivity, signUpRequest);
            }

            public void onLoadFinished(Loader loader, Object data) {
                handleResult(loader, (AuthResult) data);
            }

            public void onLoaderReset(Loader loader) {
            }

            public void handleResult(Loader<AuthResult> loader, AuthResult result) {
                // As in login, a finishing activity skips saving, dialog dismissal and every
                // listener call.
                if (appCompatActivity.isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A null result shows the generic toast and does not notify signUpListener.
                if (result == null) {
                    SuperToast.create(appCompatActivity, appCompatActivity.getResources().getString(AuthResources.Strings.generic_error_message), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                } else if (result instanceof AuthError) {
                    if (signUpListener != null) {
                        signUpListener.onSignUpFailed((AuthError) result);
                    }
                } else if (result instanceof LoginResult) {
                    // A successful sign-up is stored as a full login, with token, auth domain and
                    // expiry, and the logged-in broadcast is sent before the listener receives the
                    // UserInfo.
                    IxiAuth.getInstance().saveLoginResult((LoginResult) result);
                    IxiAuth.getInstance().sendTrackingAttributes();
                    UserInfo loginResult = ((LoginResult) result).getInfo();
                    if (signUpListener != null) {
                        signUpListener.onSignUpSuccessFull(loginResult);
                    }
                }
            }
        };

        appCompatActivity.getSupportLoaderManager().restartLoader(1, null, callbacks).forceLoad();
    }

    public void forgotPassword(final AppCompatActivity appCompatActivity, final String emailId, final LoginCallback loginCallback) {

        LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks() {

            private ProgressDialog progressDialog;

            // This flow has no started callback and no isFinishing check, so the dialog and toasts
            // still run against a finishing activity.
            public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

                progressDialog = ProgressDialog.show(appCompatActivity, null, appCompatActivity.getString(AuthResources.Strings.login_progress), false, true);
                return new ForgotPasswordLoader(appCompatActivity, emailId);
            }

            public void onLoadFinished(Loader loader, Object data) {
                handleResult(loader, (AuthResult) data);
            }

            public void onLoaderReset(Loader loader) {
            }

            public void handleResult(Loader<AuthResult> loader, AuthResult authResult) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (authResult == null) {
                    SuperToast.create(appCompatActivity, appCompatActivity.getResources().getString(AuthResources.Strings.generic_error_message), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                    // Returns early so the null result never reaches the instanceof checks.
                    return;
                }

                // Code 40005 is surfaced using the server message. Other errors show the generic
                // error message and loginCallback is not told.
                if (authResult instanceof AuthError) {
                    if (((AuthError) authResult).getCode() == 40005) {
                        SuperToast.create(appCompatActivity, ((AuthError) authResult).getMessage(),
                                3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                    } else {
                        SuperToast.create(appCompatActivity, appCompatActivity.getResources().getString(AuthResources.Strings.generic_error_message), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                    }
                } else if (authResult instanceof ForgotPasswordResponse) {
                    // A ForgotPasswordResponse is the only path to loginCallback; it receives the
                    // email that was requested.
                    if(loginCallback != null){
                        loginCallback.onForgotPassword(((ForgotPasswordResponse) authResult), emailId);
                    }
                }
            }
        };

        appCompatActivity.getSupportLoaderManager().restartLoader(1, null, callbacks).forceLoad();
    }

    /**
     * The activity parameter is a FragmentActivity, so callers outside AppCompatActivity can use
     * this flow too.
     */
    public void updateProfile(FragmentActivity appCompatActivity, final UpdateProfileRequest updateProfileRequest, final UpdateProfileFragment.UpdateProfileListener updateProfileListener) {
        LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks() {

            private ProgressDialog progressDialog;

            public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

                // No listener is told that the update started; the dialog is the only signal.
                progressDialog = ProgressDialog.show(appCompatActivity, null, appCompatActivity.getString(AuthResources.Strings.loading), false, true);
                return new UpdateProfileLoader(appCompatActivity, updateProfileRequest);
            }

            public void onLoadFinished(Loader loader, Object data) {
                handleResult(loader, (AuthResult) data);
            }

            public void onLoaderReset(Loader loader) {
            }

            public void handleResult(Loader<AuthResult> loader, AuthResult result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (result == null) {
                    // A null result shows the update-error string rather than the generic one, and
                    // the listener is not called.
                    SuperToast.create(appCompatActivity, appCompatActivity.getString(AuthResources.Strings.update_error), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                } else if (result instanceof AuthError) {
                    // An AuthError shows the server's own message and then calls onUpdateFailed.
                    SuperToast.create(appCompatActivity, ((AuthError) result).getMessage(), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                    if (updateProfileListener != null) {
                        updateProfileListener.onUpdateFailed(((AuthError) result));
                    }
                } else if (result instanceof LoginResult) {

                    // saveUserProfile writes profile fields and PHONE_VERIFIED only, so the token,
                    // auth domain and expiry stay as they were and no logged-in broadcast is sent.
                    IxiAuth.getInstance().saveUserProfile(((LoginResult) result));
                    UserInfo info = ((LoginResult) result).getInfo();

                    if (updateProfileListener != null) {
                        // isOtp takes precedence. Verification is started with the phone from the
                        // request, not the one returned in the response.
                        if (((LoginResult) result).isOtp()) {
                            updateProfileListener.onPhoneValidationInitiated(info, updateProfileRequest.getUserPhone());
                        } else if (StringUtils.isNotEmpty(IxiAuth.getInstance().getToken()) && IxiAuth.getInstance().isPhoneVerified()) {
                            updateProfileListener.onUpdateSuccess(info);
                            // The success toast uses the plain duration overload with no style and
                            // appears after onUpdateSuccess returns.
                            SuperToast.create(appCompatActivity, appCompatActivity.getString(AuthResources.Strings.profile_update_success), 2750).show();
                        }
                    }
                }

            }
        };

        appCompatActivity.getSupportLoaderManager().restartLoader(1, null, callbacks).forceLoad();
    }

    public void logout(final LoginCallback loginCallback) {

        // Raw AsyncTask: doInBackground runs requestLogout off the main thread, and onPostExecute
        // hands its string to finishLogout on the main thread.
        AsyncTask logoutTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast holds because execute is given a String array; the values themselves
                // are never read.
                return requestLogout((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                finishLogout((String) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            protected String requestLogout(String... params) {

                // The logout URL also serves as the cache key for CacheManager's request builder.
                String cacheKey = AuthUrls.logoutUrl();
                RequestBody requestBody = new FormEncodingBuilder().add("token", "").build();
                Request request = CacheManager.getInstance().newRequestBuilder(cacheKey).post(requestBody).build();
                String response = null;
                try {
                    // An IOException is printed and leaves response null; logout still goes ahead
                    // and clears the session.
                    response = CacheManager.getInstance().execute(request).body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            protected void finishLogout(String response) {
                // The session is cleared whatever the server answered. loginCallback is called
                // without a null check, so callers must pass one; IxiAuth.logout() passes an empty
                // callback for that reason.
                super.onPostExecute(response);

                IxiAuth.getInstance().clearSession();

                loginCallback.onLoggedOut();
            }

        };

        logoutTask.execute(new String[0]);
    }

}
