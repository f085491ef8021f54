/*
 * Hosts the code-entry fragment for the VerifyCode passed in the launching intent and reacts to
 * its results. The intent must carry that VerifyCode under KEY_VERIFY_CODE, since its mode is read
 * at once to pick the title. Both success paths announce ACTION_USER_VERIFIED and then close.
 * Password recovery started with the ONBOARDING action also restarts the app at TrainActivity.
 */
package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.verify.VerifyCodeFragment;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;

public class VerifyActivity extends BaseAppCompatActivity implements VerifyCodeFragment.OtpVerificationListener {

    public static final String KEY_VERIFY_CODE = "KEY_VERIFY_CODE";

    public static final String TAG = VerifyActivity.class.getSimpleName();

    private VerifyCode verifyCode;

    /**
     * Matched by name against the intent action, so callers set the action with toString(), which
     * yields the constant name, e.g. "LAZY_LOGIN".
     */
    public enum Action {

        ONBOARDING,
        LAZY_LOGIN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_code);
        verifyCode = (VerifyCode) getIntent().getSerializableExtra(KEY_VERIFY_CODE);

        // Both forgot-password modes, by email or by mobile, share one title; every other mode
        // gets the mobile verification title.
        if ((VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL == verifyCode.getVerifyMode()) ||
                (VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE == verifyCode.getVerifyMode())) {
            getSupportActionBar().setTitle(R.string.forgot_pswd);
        } else {
            getSupportActionBar().setTitle(R.string.verify_mobile);
        }
        VerifyCodeFragment verifyFragment = VerifyCodeFragment.newInstance(verifyCode);
        verifyFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, verifyFragment, VerifyCodeFragment.TAG).commit();

    }

    @Override
    public void onMobileVerificationSuccess() {
        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_VERIFIED");
        // Limiting the broadcast to this package keeps it from reaching receivers in other apps.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    public void onResendOtpClicked() {

    }

    @Override
    public void onEditNumberClicked() {

    }

    @Override
    public void onForgotPasswordSuccess(LoginResult response) {
        // The comparison ignores case, so an action of "onboarding" also matches; any other
        // action, or none, skips the restart.
        if (Action.ONBOARDING.toString().equalsIgnoreCase(getIntent().getAction())) {
            Intent trainIntent = new Intent(this, TrainActivity.class);
            // NEW_TASK together with CLEAR_TASK discards the current task, so TrainActivity
            // becomes its root and back cannot return to the screens that led here.
            trainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(trainIntent);
        }

        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_VERIFIED");
        // This broadcast goes through the in-process LocalBroadcastManager and reaches only
        // receivers registered with it, unlike the package-scoped system broadcast in
        // onMobileVerificationSuccess.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
