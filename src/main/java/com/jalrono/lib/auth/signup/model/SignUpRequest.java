package com.jalrono.lib.auth.signup.model;

import java.io.Serializable;

/**
 * What a new account is registered with. The token is the one a single sign-on response handed
 * over, if any.
 */
public class SignUpRequest implements Serializable {

    private String firstName;

    private String lastName;

    private String email;

    private UserPhone userPhone;

    private String password;

    private String token;

    private String otp;

    private String referralCode;

    private String utmSource;

    public SignUpRequest() {
    }

    /** A sign-up with the code sent to the phone (otp) or a sign-on's token in place of a password. */
    public SignUpRequest(String password, String firstName, String lastName, String email, UserPhone userPhone,
                         String otp, String token, String referralCode, String utmSource) {
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.userPhone = userPhone;
        this.otp = otp;
        this.token = token;
        this.referralCode = referralCode;
        this.utmSource = utmSource;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public UserPhone getUserPhone() {
        return userPhone;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getOtp() {
        return otp;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public static class Builder {

        private final SignUpRequest request = new SignUpRequest();

        public Builder firstName(String firstName) {
            request.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            request.lastName = lastName;
            return this;
        }

        public Builder email(String email) {
            request.email = email;
            return this;
        }

        public Builder userPhone(UserPhone userPhone) {
            request.userPhone = userPhone;
            return this;
        }

        public Builder password(String password) {
            request.password = password;
            return this;
        }

        public Builder token(String token) {
            request.token = token;
            return this;
        }

        public SignUpRequest build() {
            return request;
        }
    }
}
