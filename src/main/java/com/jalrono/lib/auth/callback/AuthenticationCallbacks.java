package com.jalrono.lib.auth.callback;

import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.ManualRegistrationRequiredResponse;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;

/**
 * The login screens' callbacks in the newer API's terms (AuthResponse, GenericErrorResponse); every
 * step does nothing unless a subclass overrides it.
 */
public abstract class AuthenticationCallbacks {

    public void onLoginStarted() {
    }

    public void onLoginSuccessful(AuthResponse authResponse) {
    }

    public void onLoginCancelled() {
    }

    public void onLoginError(GenericErrorResponse genericErrorResponse) {
    }

    public void onPhoneValidationRequired(AuthResponse authResponse) {
    }

    public void onPhoneVerificationInitiated(AuthResponse authResponse) {
    }

    public void onManualRegistrationRequired(ManualRegistrationRequiredResponse manualRegistrationRequiredResponse) {
    }

    public void onRegisterClicked() {
    }

    public void onSignInClicked() {
    }

    /** The server sent a code to reset the password of this email (by the response's channel). */
    public void onForgotPassword(ForgotPasswordResponse forgotPasswordResponse, String emailId) {
    }
}
