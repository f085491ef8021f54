package com.jalrono.lib.auth;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.signup.SignUpFragment;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.verify.UpdateProfileFragment;
import com.jalrono.lib.auth.verify.VerifyCodeFragment;

import java.util.ArrayList;
import java.util.List;

/** A screen that hosts the auth library's fragments, as the app's login screens do, and notes what they tell it. */
public class AuthHostActivity extends AppCompatActivity implements SignUpFragment.SignUpListener,
        VerifyCodeFragment.OtpVerificationListener, UpdateProfileFragment.UpdateProfileListener {

    public final List<String> events = new ArrayList<>();

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void onSignUpStarted() {
    }

    @Override
    public void onSignUpSuccessFull(UserInfo userInfo) {
        events.add("signed up " + userInfo.getEmail());
    }

    @Override
    public void onSignUpFailed(AuthError authError) {
        events.add("sign-up failed " + authError.getCode());
    }

    @Override
    public void onLoginInitiated(String login) {
        events.add("login " + login);
    }

    @Override
    public void onEditNumberClicked() {
    }

    @Override
    public void onForgotPasswordSuccess(LoginResult loginResult) {
        events.add("password reset");
    }

    @Override
    public void onMobileVerificationSuccess() {
        events.add("mobile verified");
    }

    @Override
    public void onPhoneValidationInitiated(UserInfo userInfo, UserPhone userPhone) {
        events.add("code sent to " + userPhone.getPrefix() + userPhone.getPhoneNumber());
    }

    @Override
    public void onUpdateStarted() {
    }

    @Override
    public void onUpdateSuccess(UserInfo userInfo) {
        events.add("updated " + userInfo.getFirstName());
    }

    @Override
    public void onUpdateFailed(AuthError error) {
        events.add("update failed " + error.getCode());
    }
}
