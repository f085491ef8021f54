/*
 * ORMLite entity that stores one provider's credentials in the access_tokens table, keyed by
 * provider_id. ORMLite creates rows through the public no-arg constructor and the annotated
 * fields, while application code builds new tokens through AccessTokenBuilder, whose build step
 * rejects an empty token value. The synched flag records whether the server has acknowledged the
 * token. @Keep stops code shrinking from removing or renaming the class and its members, which the
 * reflective column mapping depends on.
 */
package com.jalrono.cabslib.login.provider;

import androidx.annotation.Keep;

import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "access_tokens")
@Keep
public class AccessToken implements Serializable {

    private static final long serialVersionUID = -1376682801085901481L;

    /**
     * Primary key, so the table holds at most one token per provider id.
     */
    @DatabaseField(columnName = "provider_id", id = true, unique = true)
    private int providerId;

    /**
     * The column rejects null, and the builder also rejects empty values.
     */
    @DatabaseField(columnName = "access_token_value", canBeNull = false)
    private String accessTokenValue;

    /**
     * A primitive long, so an unset expiry reads as 0; SyncAccountService sends it only when it is
     * above 0.
     */
    @DatabaseField(columnName = "expire_time", dataType = DataType.LONG, canBeNull = true)
    private long expireTime;

    @DatabaseField(columnName = "token_type", dataType = DataType.STRING, canBeNull = true)
    private String tokenType;

    @DatabaseField(columnName = "refresh_token", dataType = DataType.STRING, canBeNull = true)
    private String refreshToken;

    @DatabaseField(columnName = "user_ref_id", dataType = DataType.STRING, canBeNull = true)
    private String userReferenceId;

    @DatabaseField(columnName = "email", dataType = DataType.STRING, canBeNull = true)
    private String email;

    @DatabaseField(columnName = "scope", dataType = DataType.STRING, canBeNull = true)
    private String scope;

    /**
     * Defaults to false both in the database and in Java. SyncAccountService sets it to true only
     * after the server answers with a success status, and then saves the token.
     */
    @DatabaseField(columnName = "synched", dataType = DataType.BOOLEAN, canBeNull = true, defaultValue = "false")
    private boolean synched;

    @DatabaseField(columnName = "phone", dataType = DataType.STRING, canBeNull = true)
    private String phone;

    @DatabaseField(columnName = "name", dataType = DataType.STRING, canBeNull = true)
    private String name;

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId( int providerId) {
        this.providerId = providerId;
    }

    public String getAccessTokenValue() {
        return accessTokenValue;
    }

    public String getScope() {
        return scope;
    }

    public void setScope( String scope) {
        this.scope = scope;
    }

    public boolean isSynched() {
        return synched;
    }

    /**
     * Changes only the in-memory flag; the row changes once the token is saved again, as
     * SyncAccountService does through AuthTokenManager.
     */
    public void setSynched( boolean synched) {
        this.synched = synched;
    }

    public void setAccessTokenValue( String accessTokenValue) {
        this.accessTokenValue = accessTokenValue;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime( long expireTime) {
        this.expireTime = expireTime;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType( String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken( String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserReferenceId() {
        return userReferenceId;
    }

    public void setUserReferenceId( String userReferenceId) {
        this.userReferenceId = userReferenceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName( String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone( String phone) {
        this.phone = phone;
    }

    /**
     * Needed by ORMLite, which creates instances reflectively before it fills the annotated
     * fields.
     */
    public AccessToken() {
    }

    /**
     * Leaves phone and name null, unlike the builder path, which copies them.
     */
    private AccessToken(int providerId, String accessTokenValue, long expireTime, String tokenType, String refreshToken, String userReferenceId, String email, String scope, boolean synched) {
        this.providerId = providerId;
        this.accessTokenValue = accessTokenValue;
        this.expireTime = expireTime;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.userReferenceId = userReferenceId;
        this.email = email;
        this.scope = scope;
        this.synched = synched;
    }

    /**
     * Copies every builder field, so any value not given to the builder keeps its Java default of
     * null, 0 or false.
     */
    private AccessToken( AccessTokenBuilder builder) {
        this.providerId = builder.providerId;
        this.accessTokenValue = builder.accessTokenValue;
        this.expireTime = builder.expireTime;
        this.tokenType = builder.tokenType;
        this.refreshToken = builder.refreshToken;
        this.email = builder.email;
        this.phone = builder.phone;
        this.name = builder.name;
        this.scope = builder.scope;
        this.userReferenceId = builder.userReferenceId;
        this.synched = builder.synched;
    }


    /**
     * Fluent builder: the constructor takes the two required values, and each optional setter
     * returns this so calls can be chained before build.
     */
    public static class AccessTokenBuilder {

        private int providerId;
        private String accessTokenValue;
        private long expireTime;
        private String tokenType;
        private String refreshToken;
        private String email;
        private String phone;
        private String name;
        private String scope;
        private String userReferenceId;
        private boolean synched;

        /**
         * Both arguments are only stored here; an empty token value is caught later, in build.
         */
        public AccessTokenBuilder( int providerId, String accessTokenValue) {
            this.providerId = providerId;
            this.accessTokenValue = accessTokenValue;
        }

        public AccessTokenBuilder expireTime( long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public AccessTokenBuilder tokenType( String tokenType) {
            this.tokenType = tokenType;
            return this;
        }

        public AccessTokenBuilder refreshToken( String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public AccessTokenBuilder userReferenceId( String userReferenceId) {
            this.userReferenceId = userReferenceId;
            return this;
        }


        public AccessTokenBuilder email( String email) {
            this.email = email;
            return this;
        }

        public AccessTokenBuilder name( String name) {
            this.name = name;
            return this;
        }

        public AccessTokenBuilder phone( String phone) {
            this.phone = phone;
            return this;
        }

        public AccessTokenBuilder scope( String scope) {
            this.scope = scope;
            return this;
        }

        public AccessTokenBuilder synched( boolean synched) {
            this.synched = synched;
            return this;
        }

        /**
         * Validation runs on the finished object, so an invalid token throws before any instance
         * is returned. For example, new AccessTokenBuilder(5, "").build() throws a
         * RuntimeException naming provider id 5.
         */
        public AccessToken build() {
            AccessToken accessToken = new AccessToken(this);
            validateAccessTokenObject(accessToken);
            return accessToken;
        }

        /**
         * The check covers only the token value; the other fields may still be null or empty.
         */
        private void validateAccessTokenObject( AccessToken accessToken) {
            if (StringUtils.isEmpty(accessToken.getAccessTokenValue())) {
                throw new RuntimeException(
                        "Error in creating the AccessToken for provider id " + accessToken.getProviderId());
            }

        }

    }

}
