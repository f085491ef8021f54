/*
 * Holds an access token string, its type and an expiry value, all set once in the constructor and
 * read through getters.
 */
package com.jalrono.sdk.flight.base.auth;

public final class AccessToken {

    /**
     * Seconds when built from a login reply, but an absolute epoch-millisecond time when built by
     * getStoredToken.
     */
    private long expiresIn;
    private String token;
    private String tokenType;

    public AccessToken(long expiresIn, String token, String tokenType) {
        this.expiresIn = expiresIn;
        this.token = token;
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
