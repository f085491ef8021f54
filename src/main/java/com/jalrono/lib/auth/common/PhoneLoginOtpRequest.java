package com.jalrono.lib.auth.common;

/**
 * Asks for a login code sent by SMS to a phone number with its ISD prefix.
 */
public class PhoneLoginOtpRequest implements LoginOtpRequest {

    private final String prefix;

    private final String phone;

    public PhoneLoginOtpRequest(String prefix, String phone) {
        this.prefix = prefix;
        this.phone = phone;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPhone() {
        return phone;
    }
}
