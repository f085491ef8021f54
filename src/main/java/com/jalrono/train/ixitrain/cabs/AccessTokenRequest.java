/*
 * Holds a cab provider id and a refresh token in a serializable request that exposes only getters.
 * Create one by constructing the nested builder with the provider id, optionally chaining
 * withRefreshToken, then calling build, which copies the builder's fields into a new request.
 */
package com.jalrono.train.ixitrain.cabs;

import java.io.Serializable;

/**
 * Request for access token using auth code or refresh token
 */
public class AccessTokenRequest implements Serializable {

    private static final long serialVersionUID = -3691533132531781372L;

    private int               providerId;

    private String            authCode;

    private String            refreshToken;

    public String getAuthCode() {
        return authCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getProviderId() {
        return providerId;
    }

    /**
     * Private, so requests come only from the builder's build. Values are copied at that moment,
     * so later builder calls don't change a request already built.
     */
    private AccessTokenRequest(AccessTokenRequestBuilder builder) {
        this.providerId = builder.providerId;
        this.authCode = builder.authCode;
        this.refreshToken = builder.refreshToken;
    }

    public static final class AccessTokenRequestBuilder {

        private String    authCode;

        private String    refreshToken;

        private int providerId;

        /**
         * The provider id is the one value the builder demands, so it is taken here rather than
         * through a with-method.
         */
        public AccessTokenRequestBuilder(int providerId) {
            this.providerId = providerId;
        }

        /**
         * Returns the same builder so calls can be chained before build.
         */
        public AccessTokenRequestBuilder withRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public AccessTokenRequest build() {
            return new AccessTokenRequest(this);
        }

    }
}
