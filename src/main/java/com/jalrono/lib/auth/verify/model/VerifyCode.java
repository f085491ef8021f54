/*
 * Holds the attribute, email, optional phone and VerifyRequest.Mode for a verification-code
 * request. The two create overloads differ only in whether userPhone is set.
 */
package com.jalrono.lib.auth.verify.model;

import com.jalrono.lib.auth.signup.model.UserPhone;

import java.io.Serializable;

/**
 * Request model for sending a verification code.
 */
public class VerifyCode implements Serializable {

    private String attribute;
    private String email;
    private UserPhone userPhone;
    private VerifyRequest.Mode verifyMode;


    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public VerifyRequest.Mode getVerifyMode() {
        return verifyMode;
    }

    public void setVerifyMode(VerifyRequest.Mode verifyMode) {
        this.verifyMode = verifyMode;
    }

    public UserPhone getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(UserPhone userPhone) {
        this.userPhone = userPhone;
    }

    /**
     * userPhone stays null here; use the four-argument overload when a phone is needed.
     */
    public static VerifyCode create(String attr, String email, VerifyRequest.Mode mode) {
        VerifyCode sendOtpReq = new VerifyCode();
        sendOtpReq.setAttribute(attr);
        sendOtpReq.setEmail(email);
        sendOtpReq.setVerifyMode(mode);

        return sendOtpReq;
    }

    /**
     * Builds through the three-argument create and then adds the phone, so both overloads set the
     * same fields apart from userPhone.
     */
    public static VerifyCode create(String attr, String email, VerifyRequest.Mode mode, UserPhone userPhone) {
        VerifyCode sendOtpReq = create(attr, email, mode);
        sendOtpReq.setUserPhone(userPhone);

        return sendOtpReq;
    }
}
