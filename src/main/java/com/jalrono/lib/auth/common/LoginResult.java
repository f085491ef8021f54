/*
 * Holds the fields of a successful auth response as AuthResponseParser fills them. Each setter is
 * called only when its key is present, so missing values stay null, 0 or false.
 */
package com.jalrono.lib.auth.common;

import java.util.Map;

/**
 * Wrapper over a successful auth response
 */
public final class LoginResult implements AuthResult {
    private String                   accessToken;
    /**
     * Copied from "expires_in"; it is 0 both when the key was absent and when the response sent 0.
     */
    private long                     expiresIn;
    private String                   uid;
    private String                   tokenType;
    /**
     * Copied from the "otp" flag of data, and false when that flag is absent.
     */
    private boolean                  otp;
    private UserInfo                 info;
    /**
     * Keyed by the numeric keys of the "accounts" object; null when the response had no
     * "accounts".
     */
    private Map<Integer, AccountEntry> accounts;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(final String tokenType) {
        this.tokenType = tokenType;
    }

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public boolean isOtp() {
        return otp;
    }

    public void setOtp(final boolean otp) {
        this.otp = otp;
    }

    public void setAccounts(Map<Integer, AccountEntry> accounts) {
        this.accounts = accounts;
    }

}
