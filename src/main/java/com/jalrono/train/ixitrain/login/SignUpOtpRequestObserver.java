package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneSignUpOtpRequestResponse;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.helper.ProgressHelper;

/**
 * Sign-up's code request: once the code is sent, the code screen opens for the same details; an
 * error is shown.
 */
public class SignUpOtpRequestObserver implements Observer<Resource<EmailAndPhoneSignUpOtpRequestResponse>> {

    private static final int REQUEST_VERIFY_PHONE = 1;

    private final SignUpActivity activity;

    public SignUpOtpRequestObserver(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Resource<EmailAndPhoneSignUpOtpRequestResponse> resource) {
        ProgressHelper.dismissProgressDialog(activity);
        if (resource.isError()) {
            Toast.makeText(activity, resource.error.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, SignUpOtpVerificationActivity.class);
        intent.putExtra(SignUpOtpVerificationActivity.KEY_SIGN_UP_REQUEST, resource.data.signUpRequest);
        intent.putExtra(SignUpOtpVerificationActivity.KEY_SOURCE, activity.getIntent().getSerializableExtra(SignUpActivity.KEY_SOURCE));
        activity.startActivityForResult(intent, REQUEST_VERIFY_PHONE);
    }
}
