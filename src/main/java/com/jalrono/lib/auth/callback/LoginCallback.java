package com.jalrono.lib.auth.callback;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.mmx.MmxResponse;

/**
 * An abstract class with empty callbacks for the different steps of the login flow
 */
public abstract class LoginCallback {

    /**
     * Called when authentication has been started.
     */
    public void onLoginStarted() {
        // Empty implementation
    }

    /**
     * Called when the user has been logged in successfully
     */
    public void onLoginSuccessFull(LoginResult result) {
        // Empty implementation
    }

    /**
     * Called when there is any error while processing the auth request
     */
    public void onLoginError(AuthError error) {
        // Empty implementation
    }

    /**
     * Called when an SSO login fails.
     */
    public void onSSOLoginError(MmxResponse error) {
        // Empty implementation
    }

    /**
     * Called when phone verification has been initiated.
     */
    public void onPhoneVerificationInitiated(LoginResult result) {
        // Empty implementation
    }

    /**
     * Called when the login requires the phone number to be verified.
     */
    public void onPhoneValidationRequired(LoginResult result) {
        // Empty implementation
    }


    /**
     * Called after logout. Like every method here it does nothing by default, so a subclass
     * overrides only the steps it cares about. onForgotPassword takes the wider AuthResult because
     * AuthResponseParser.parse can return an AuthError, a LoginResult or an MmxResponse, and
     * returns null on empty or malformed input.
     */
    public void onLoggedOut() {
        // Empty implementation
    }

    /**
     * Tells that sign in was clicked
     */
    public void onSignInClicked() {

    }

    /**
     * Tells that register was clicked
     */
    public void onRegisterClicked() {
    }

    /**
     * Called when the user asks to reset a forgotten password
     */
    public void onForgotPassword(AuthResult result, String emailId) {
        // Empty implementation
    }
}
