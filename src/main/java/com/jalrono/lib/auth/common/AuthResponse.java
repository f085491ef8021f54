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
}
