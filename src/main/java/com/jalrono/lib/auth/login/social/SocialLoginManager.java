package com.jalrono.lib.auth.login.social;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;

/**
 * Social login for the newer login screens: runs the grant type's sign-in through IxiAuth.login
 * and reports each step to the screens' AuthenticationCallbacks.
 */
public class SocialLoginManager {

    public void login(AppCompatActivity activity, LoginRequest loginRequest, final AuthenticationCallbacks callbacks, String source) {
        IxiAuth.getInstance().login(activity, loginRequest, new LoginCallback() {
            @Override
            public void onLoginStarted() {
                callbacks.onLoginStarted();
            }

            @Override
            public void onLoginSuccessFull(LoginResult result) {
                callbacks.onLoginSuccessful(new AuthResponse(result));
            }

            @Override
            public void onLoginError(AuthError error) {
                callbacks.onLoginError(new GenericErrorResponse(error.getCode(), error.getMessage()));
            }

            @Override
            public void onPhoneVerificationInitiated(LoginResult result) {
                callbacks.onPhoneVerificationInitiated(new AuthResponse(result));
            }

            @Override
            public void onPhoneValidationRequired(LoginResult result) {
                callbacks.onPhoneValidationRequired(new AuthResponse(result));
            }
        });
    }
}
