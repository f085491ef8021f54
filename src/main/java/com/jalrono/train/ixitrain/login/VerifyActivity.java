package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.d;

import com.jalrono.lib.auth.common.ForgotPasswordResponse;
import com.jalrono.lib.auth.verify.VerifyFragment;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;

public class VerifyActivity extends BaseAppCompatActivity implements VerifyFragment.Callbacks {

    public static final String KEY_VERIFY_CODE = "KEY_VERIFY_CODE";

    public static final String TAG = VerifyActivity.class.getSimpleName();

    private VerifyCode verifyCode;

    public enum Action {

        ONBOARDING,
        LAZY_LOGIN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_code);
        verifyCode = (VerifyCode) getIntent().getSerializableExtra(KEY_VERIFY_CODE);

        if ((VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL == verifyCode.getMode()) ||
                (VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE == verifyCode.getMode())) {
            getSupportActionBar().b(R.string.forgot_pswd);
        } else {
            getSupportActionBar().b(R.string.verify_mobile);
        }
        VerifyFragment verifyFragment = VerifyFragment.newInstance(verifyCode);
        verifyFragment.setCallbacks(this);
        getSupportFragmentManager().a().a(R.id.fl_container, verifyFragment, VerifyFragment.TAG).d();

    }

    @Override
    public void onMobileVerificationSuccess() {
        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_VERIFIED");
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
    public void onForgotPasswordSuccess(ForgotPasswordResponse response) {
        if (Action.ONBOARDING.toString().equalsIgnoreCase(getIntent().getAction())) {
            Intent trainIntent = new Intent(this, TrainActivity.class);
            trainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(trainIntent);
        }

        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_VERIFIED");
        d.a(this).a(intent);
        finish();
    }
}
