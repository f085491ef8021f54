package com.jalrono.lib.auth.signup.model;

import java.io.Serializable;

/**
 * A country's dialling code for a phone number; DEFAULT is India's, whose numbers have 10 digits.
 */
public class IsdDetail implements Serializable {

    public static final IsdDetail DEFAULT = new IsdDetail("in", "+91", 10);

    private final String countryCode;

    private final String isdCode;

    private final int phoneNumberLength;

    public IsdDetail(String countryCode, String isdCode, int phoneNumberLength) {
        this.countryCode = countryCode;
        this.isdCode = isdCode;
        this.phoneNumberLength = phoneNumberLength;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    /** The detail of a dialling code such as "+44"; an empty or unknown code gives DEFAULT. */
    public static IsdDetail findByCode(String isdCode) {
        Country country = Country.findByDialingCode(isdCode);
        if (DEFAULT.getCountryCode().equals(country.getCountryCode())) {
            return DEFAULT;
        }
        return new IsdDetail(country.getCountryCode(), country.getDialingCode(), 0);
    }
}
