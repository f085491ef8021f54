package com.jalrono.lib.auth.callback;

import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.ManualRegistrationRequiredResponse;

/**
 * The login screens' callbacks in the newer API's terms (AuthResponse, GenericErrorResponse); every
 * step does nothing unless a subclass overrides it.
 */
public abstract class AuthenticationCallbacks {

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
}
