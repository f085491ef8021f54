package com.jalrono.lib.auth.common;

import com.jalrono.lib.auth.signup.model.UserPhone;

/**
 * What a login could not finish alone and hands to sign-up: the details it knows, and the token
 * that lets sign-up skip the code check.
 */
public class ManualRegistrationRequiredResponse implements Response {

    private final String firstName;
    private final String lastName;
    private final String verificationToken;
    private final UserPhone phone;
    private final String email;

    public ManualRegistrationRequiredResponse(String firstName, String lastName, String verificationToken,
                                              UserPhone phone, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.verificationToken = verificationToken;
        this.phone = phone;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getVerificationToken() {
        return verificationToken;
    }

    public UserPhone getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
