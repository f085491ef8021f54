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
