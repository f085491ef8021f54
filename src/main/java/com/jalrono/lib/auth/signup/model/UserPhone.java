package com.jalrono.lib.auth.signup.model;

import java.io.Serializable;

/**
 * A phone number with its dialling prefix ("+91") and, where known, its country code ("in").
 */
public class UserPhone implements Serializable {

    private String prefix;

    private String countryCode;

    private String phoneNumber;

    public UserPhone(String prefix, String countryCode, String phoneNumber) {
        this.prefix = prefix;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    public UserPhone(String prefix, String phoneNumber) {
        this(prefix, null, phoneNumber);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
