/*
 * Holds one account from the "accounts" object of an auth response. AuthResponseParser creates one
 * per key and calls a setter only for each field it finds, so any absent field keeps its Java
 * default: null for the strings, 0 for expiryTime and false for mobileVerified.
 */
package com.jalrono.lib.auth.common;

/**
 * An account entry parsed from the "accounts" object of an auth response.
 */
public final class AccountEntry {


    private String token;
    private String email;
    /**
     * Filled from the JSON key "uId", which differs in case from the top-level "uid" that goes to
     * LoginResult.
     */
    private String uid;
    private String hash;
    private String mobile;
    private String rfCode;
    private String name;
    private String pId;
    private long   expiryTime;
    private boolean mobileVerified;
    private String rfToken;
    /**
     * Filled from the upper-case JSON key "SCOPE".
     */
    private String scope;
    private String tokenType;

    public void setToken(final String token) {
        this.token = token;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    public void setRfCode(final String rfCode) {
        this.rfCode = rfCode;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPId(final String pId) {
        this.pId = pId;
    }

    public void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setMobileVerified(final boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public void setRfToken(final String rfToken) {
        this.rfToken = rfToken;
    }

    public void setScope(final String scope) {
        this.scope = scope;
    }

    public void setTokenType(final String tokenType) {
        this.tokenType = tokenType;
    }
}
