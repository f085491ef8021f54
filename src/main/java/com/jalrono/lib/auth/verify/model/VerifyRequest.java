/*
 * Input for VerifyCodeLoader, which picks its URL and form fields from mode. otp is sent in every
 * mode. The phone is used in the two mobile-update modes. The email and password are used only in
 * the two forgot-password modes, folded into one Base64 token.
 */
package com.jalrono.lib.auth.verify.model;

import com.jalrono.lib.auth.signup.model.UserPhone;

import java.io.Serializable;

/**
 * Request model for verifying an OTP.
 */
public class VerifyRequest implements Serializable {

    private String otp;
    private String email;
    /**
     * Read only for FORGOT_PASSWORD_EMAIL and FORGOT_PASSWORD_MOBILE, where it becomes the third
     * "~" part of the token.
     */
    private String password;
    private Mode mode;

    private UserPhone userPhone;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public UserPhone getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(UserPhone userPhone) {
        this.userPhone = userPhone;
    }

    public static VerifyRequest create(String otp, String email, String password, Mode mode) {
        VerifyRequest verifyReq = new VerifyRequest();
        verifyReq.setOtp(otp);
        verifyReq.setEmail(email);
        verifyReq.setPassword(password);
        verifyReq.setMode(mode);

        return verifyReq;
    }

    /**
     * Same as the four-argument create plus userPhone, which VerifyCodeLoader reads only in the
     * mobile-update modes.
     */
    public static VerifyRequest create(String otp, String email, String password, Mode mode, UserPhone userPhone) {
        VerifyRequest verifyReq = create(otp, email, password, mode);
        verifyReq.setUserPhone(userPhone);

        return verifyReq;
    }

    /**
     * VerifyCodeLoader maps these five values to three branches: UPDATE_MOBILE with
     * UPDATE_MOBILE_SIGN_UP, the two FORGOT_PASSWORD values together, and VERIFY_MOBILE_SIGN_UP on
     * its own.
     */
    public enum Mode {
        FORGOT_PASSWORD_EMAIL,
        FORGOT_PASSWORD_MOBILE,
        UPDATE_MOBILE_SIGN_UP,
        UPDATE_MOBILE,
        VERIFY_MOBILE_SIGN_UP
    }

}
