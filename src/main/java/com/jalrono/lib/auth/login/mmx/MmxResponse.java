package com.jalrono.lib.auth.login.mmx;

import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.signup.model.UserPhone;

import java.io.Serializable;

/**
 * A single sign-on answer for a user who has no account yet: the names and phone to sign up with,
 * and the token that links the new account to the sign-on.
 */
public class MmxResponse implements AuthResult, Serializable {

    private final String firstName;

    private final String lastName;

    private final String token;

    private final UserPhone userPhone;

    public MmxResponse(String firstName, String lastName, String token, UserPhone userPhone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.token = token;
        this.userPhone = userPhone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }

    public UserPhone getUserPhone() {
        return userPhone;
    }
}
