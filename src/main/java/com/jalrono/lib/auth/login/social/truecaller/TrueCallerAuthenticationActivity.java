/*
 * Headless activity that runs the Truecaller SDK flow and returns its outcome as an activity
 * result. onCreate binds a TrueButton to a TrueClient that reports back to this activity, clicks
 * the button at once and hides it. The profile callbacks then finish with RESULT_OK and the
 * TrueProfile extra, or with RESULT_CANCELED.
 */
package com.jalrono.lib.auth.login.social.truecaller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.a_2;

public class TrueCallerAuthenticationActivity extends Activity implements a_2 {

    private TrueButton trueButton;

    private TrueClient trueClient;

    /**
     * TrueCallerAuthenticationFragment reads the shared profile back under this key with
     * getParcelableExtra.
     */
    public static final String KEY_TRUE_CALLER_PROFILE = "KEY_TRUE_CALLER_PROFILE";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trueButton = new TrueButton(this);
        // This activity serves as both context and listener, so the SDK's outcome arrives at
        // onSuccesProfileShared or onFailureProfileShared below.
        trueClient = new TrueClient(this, this);
        trueButton.setTrueClient(trueClient);
        setContentView(trueButton);
        // Start the Truecaller flow right away and keep the button hidden
        trueButton.performClick();
        trueButton.setVisibility(View.GONE);
    }

    @Override
    public void onSuccesProfileShared(TrueProfile trueProfile) {
        Intent data = new Intent();
        data.putExtra(KEY_TRUE_CALLER_PROFILE, trueProfile);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onFailureProfileShared(TrueError trueError) {
        // No error detail is passed back; the caller sees only a cancellation.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the TrueClient first; only results it does not consume, or all of them
        // when it is null, reach the default handling.
        if (trueClient == null || !trueClient.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
