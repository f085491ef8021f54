package com.jalrono.lib.auth.common;

/**
 * A successful login as the newer API hands it on: the saved LoginResult.
 */
public class AuthResponse implements Response {

    private final LoginResult loginResult;

    public AuthResponse(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    /** The new phone number waits for the code sent to it. */
    public boolean isPhoneVerificationRequired() {
        return loginResult.isOtp();
    }

    public UserInfo getUserProfile() {
        return loginResult.getInfo();
    }
}
