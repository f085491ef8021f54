/*
 * Signs the user in through the Google Plus client and returns an OAuth2 access token to the
 * calling activity in result extras. onStart connects the client. The first connection failure
 * that has a resolution is stored and triggers a programmatic click on the sign-in button, which
 * starts the resolution screen. Its result reconnects the client, and onConnected runs a
 * background task that fetches the token. mIntentInProgress and mSignInClicked keep a resolution
 * from being started twice or restarted after a refusal. Most failure paths finish with
 * KEY_LOGGED_IN false.
 */
package com.jalrono.lib.auth.login.social.googleplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.IxiAuth;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class GooglePlusAuthenticationActivity extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = GooglePlusAuthenticationActivity.class.getSimpleName();

    public static final String KEY_LOGGED_IN = "KEY_LOGGED_IN";

    public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";

    /**
     * Request code shared by the Play services error dialog and the sign-in resolution.
     */
    private static final int RC_SIGN_IN = 0;

    private GoogleApiClient mGoogleApiClient;

    /**
     * True while a resolution screen is showing; new failures then don't replace the stored
     * result.
     */
    private boolean mIntentInProgress;

    /**
     * Set when sign-in is requested; cleared once connected or when the resolution returns a
     * non-OK code.
     */
    private boolean mSignInClicked;

    private ConnectionResult mConnectionResult;

    private Button btnSignIn;

    /**
     * Makes the automatic button click happen only once per activity instance.
     */
    private boolean performClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuthResources.Layout.auth_activity_google_plus_authentication);

        ImageView imageView = (ImageView) findViewById(AuthResources.Id.iv_background_image);
        // A non-null code is loaded as a drawable resource id for the background image.
        if (IxiAuth.getInstance().getCode() != null) {
            Picasso.with(GooglePlusAuthenticationActivity.this).load(IxiAuth.getInstance().getCode().intValue()).into(imageView);
        }

        btnSignIn = (Button) findViewById(AuthResources.Id.btn_sign_in);
        btnSignIn.setOnClickListener(this);

        // Built here, but connected only in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                .build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no resolution, a Play services error dialog is shown, and dismissing it finishes
        // without setting any result.
        if (!result.hasResolution()) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, RC_SIGN_IN);
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            errorDialog.show();
            return;
        }

        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
        // On the first failure, for example when sign-in is required, the result is stored first,
        // and then the click sets mSignInClicked and starts its resolution.
        if (!performClick) {
            performClick = true;
            btnSignIn.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            // A refused or failed resolution stops further automatic resolution attempts.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            if (responseCode == RESULT_CANCELED) {
                googleConnectionSuspended();
            }

            mIntentInProgress = false;

            // Reconnecting yields either onConnected or a fresh failure to resolve.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Generic not-logged-in exit: RESULT_OK with KEY_LOGGED_IN false, and no exit animation.
     */
    private void googleConnectionSuspended() {
        Intent intent = new Intent();
        intent.putExtra(KEY_LOGGED_IN, false);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mSignInClicked = false;
        // GoogleAuthUtil.getToken blocks, so the token is fetched off the main thread.
        new RetrieveServerAuthToken().execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Requests a reconnect but still finishes as not logged in.
        mGoogleApiClient.connect();
        googleConnectionSuspended();
    }

    /**
     * Method to resolve any signin errors
     */
    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                // Failing to launch the resolution clears the flag and reconnects to get a fresh
                // ConnectionResult.
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        signInWithGplus();
    }

    /**
     * Sign-in into the Google
     */
    private void signInWithGplus() {
        // Ignored while a connection attempt is running.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    /**
     * Background Async task to get server token.
     */
    public class RetrieveServerAuthToken extends AsyncTask<Void, Boolean, String> {

        @Override
        protected String doInBackground(Void... params) {
            final List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/plus.login",
                    "https://www.googleapis.com/auth/userinfo.email");
            String token = null;
            try {
                // The scope string is "oauth2:" followed by both scopes joined with a space, for
                // the account of the connected client.
                token = GoogleAuthUtil.getToken(getApplicationContext(), Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:"+TextUtils.join(" ", SCOPES));
                Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                JalronoTracker.getInstance().trackGooglePlusUser(person);
	        } catch (IOException transientEx) { /* Network or server error */
	        } catch (UserRecoverableAuthException e) {
                token = null;
	        } catch (GoogleAuthException authEx) {
	        } catch (Exception ef) {
                ef.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onPostExecute(String idToken) {
            // A non-null token returns KEY_LOGGED_IN true together with the token.
            if (idToken != null) {
                Intent intent = new Intent();
                intent.putExtra(KEY_LOGGED_IN, true);
                intent.putExtra(KEY_ACCESS_TOKEN, idToken);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                googleConnectionSuspended();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press ends with KEY_LOGGED_IN false instead of a cancelled result.
        googleConnectionSuspended();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
