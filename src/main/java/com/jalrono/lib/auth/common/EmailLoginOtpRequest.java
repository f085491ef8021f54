package com.jalrono.lib.auth.common;

/**
 * Asks for a login code sent to an email address.
 */
public class EmailLoginOtpRequest implements LoginOtpRequest {

    private final String email;

    public EmailLoginOtpRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
