/*
 * Builds the full URL for each auth endpoint by appending a fixed path to
 * NetworkUtils.getBaseUrl(). The base is fetched on every call, so whatever getBaseUrl returns at
 * that moment is used. Paths use either the /api/v2/oauth or the /api/v3/users prefix. The
 * StringBuilder form and the + form produce the same kind of string.
 */
package com.jalrono.lib.auth.common;

import com.jalrono.lib.utils.NetworkUtils;

/**
 * Auth API endpoints
 */

public final class AuthUrls {

    public static String loginUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/oauth/login")
                .toString();
    }

    public static String signupUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/oauth/signup")
                .toString();
    }

    /**
     * Signup OTP check at /api/v3/users/signup/verifyotp, separate from verifyOtpUrl's
     * /api/v3/users/verifyotp.
     */
    public static String signupVerifyOtpUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v3/users/signup/verifyotp")
                .toString();
    }

    /**
     * Differs from forgotPasswordUrl only in prefix: /api/v3/users/forgot/password here versus
     * /api/v2/oauth/forgot/password there.
     */
    public static String forgotPasswordV3Url() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v3/users/forgot/password")
                .toString();
    }

    public static String forgotPasswordUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/oauth/forgot/password")
                .toString();
    }

    public static String logoutUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/oauth/logout")
                .toString();
    }

    public static String sendOtpUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v3/users/sendotp")
                .toString();
    }

    public static final String verifyOtpUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v3/users/verifyotp")
                .toString();
    }

    public static String userUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/oauth/user")
                .toString();
    }

    public static final String verifyCallUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v3/users/verify/call")
                .toString();
    }

    public static final String migrateUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/oauth/migrate")
                .toString();
    }

    public static final String userInfoUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/oauth/userinfo")
                .toString();
    }

    public static String loginOtpUrl() {
        return new StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v3/users/login/otp")
                .toString();
    }

    public static String signupOtpUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v3/users/signup/otp";
    }

    public static String referralCampaignUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v3/users/referral/campaign";
    }

    /**
     * referralCode is appended as given, with no encoding, so for code AB12 the result is the base
     * followed by /api/v3/users/referral/code/AB12; a null code becomes the text "null" by string
     * concatenation.
     */
    public static String referringUserUrl(String referralCode) {
        return NetworkUtils.getBaseUrl() + "/api/v3/users/referral/code/" + referralCode;
    }
}
