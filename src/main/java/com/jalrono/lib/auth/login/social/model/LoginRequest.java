/*
 * Serializable value describing one login attempt: either a username and password or a social
 * token and id, together with a grant type and an optional referral code. Each static build
 * factory fills only the fields its login style needs and leaves the rest null. Because it is
 * Serializable, the fragments can put it in a Bundle for the loader.
 */
package com.jalrono.lib.auth.login.social.model;

import com.jalrono.lib.auth.IxiAuth;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    private String userName;

    private String password;

    private String token;

    private String socialId;

    private IxiAuth.GrantType grantType;

    private String referralCode;

    public String getReferralCode() {
        return referralCode;
    }

    /** The code of the user who referred a new user signing up through this login. */
    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Reads and writes the socialId field, despite the shorter accessor names.
     */
    public String getId() {
        return socialId;
    }

    public void setId(String socialId) {
        this.socialId = socialId;
    }

    public IxiAuth.GrantType getGrantType() {
        return grantType;
    }

    public void setGrantType(IxiAuth.GrantType grantType) {
        this.grantType = grantType;
    }

    /**
     * Builds a password-style request; the token, social id and referral code stay null.
     */
    public static LoginRequest build(String userName, String password, IxiAuth.GrantType grantType) {
        LoginRequest request = new LoginRequest();
        request.setUserName(userName);
        request.setPassword(password);
        request.setGrantType(grantType);
        return request;
    }

    public static LoginRequest build(IxiAuth.GrantType grantType) {
        LoginRequest request = new LoginRequest();
        request.setGrantType(grantType);
        return request;
    }

    /**
     * Reuses build(grantType) and then adds the token, so the username, password and id stay null.
     */
    public static LoginRequest build(IxiAuth.GrantType grantType, String token) {
        LoginRequest request = build(grantType);
        request.setToken(token);
        return request;
    }

    /**
     * The Google Plus fragment calls this with its access token and the Truecaller fragment with a
     * "~"-joined string; both pass a null socialId.
     */
    public static LoginRequest buildSocial(String token, String socialId, IxiAuth.GrantType grantType) {
        LoginRequest request = new LoginRequest();
        request.setToken(token);
        request.setId(socialId);
        request.setGrantType(grantType);
        return request;
    }
}
