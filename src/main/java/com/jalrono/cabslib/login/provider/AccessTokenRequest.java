/*
 * Serializable request for a provider token that carries the provider id, an auth code and a
 * refresh token. Its constructors are private, so outside code builds it through
 * AccessTokenRequestBuilder, whose setters chain and whose build copies the three fields without
 * checks.
 */
package com.jalrono.cabslib.login.provider;

import java.io.Serializable;

public class AccessTokenRequest implements Serializable {

    private static final long serialVersionUID = -3691533132531781372L;
    private int providerId;
    private String authCode;
    private String refreshToken;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode( String authCode) {
        this.authCode = authCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken( String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId( int providerId) {
        this.providerId = providerId;
    }

    private AccessTokenRequest( int providerId) {
        this.providerId = providerId;
    }

    /**
     * Copies the builder fields unchanged, so a value that was never given stays null, and nothing
     * requires an auth code or a refresh token to be present.
     */
    private AccessTokenRequest( AccessTokenRequestBuilder builder) {
        this.providerId = builder.providerId;
        this.authCode = builder.authCode;
        this.refreshToken = builder.refreshToken;
    }


    public static class AccessTokenRequestBuilder {

        private int providerId;
        private String authCode;
        private String refreshToken;

        /**
         * The provider id is the only required value; the other two are set through optional
         * setters.
         */
        public AccessTokenRequestBuilder( int providerId) {
            this.providerId = providerId;
        }

        public AccessTokenRequestBuilder authCode( String aAuthCode) {
            this.authCode = aAuthCode;
            return this;
        }

        public AccessTokenRequestBuilder refreshToken( String aRefreshToken) {
            this.refreshToken = aRefreshToken;
            return this;
        }

        public AccessTokenRequest build() {
            return new AccessTokenRequest(this);
        }

    }

}
