package com.jalrono.sdk.flight.base.auth;

/**
 * Work that needs a signed-in user: the host's runWithLogin hands it the user's token, then runs it.
 */
public abstract class AuthAction {

    private String authToken;

    public void setToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public abstract void execute();
}
