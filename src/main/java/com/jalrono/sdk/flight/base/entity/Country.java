package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;

public class Country implements Serializable {

    /**
     * A fixed UID keeps previously serialized countries readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3366337552158840519L;

    /** Country code */
    private String countryCode;

    /** Country name */
    private String name;

    /** International direct dialling code */
    private int isdCode;

    /** @return the country code */
    public String getCountryCode() {
        return countryCode;
    }

    /** @return the country name */
    public String getName() {
        return name;
    }

    public int getIsdCode() {
        return isdCode;
    }

    /**
     * There are no setters, so the fields only ever hold the values passed here.
     */
    public Country(String countryCode, String name, int isdCode) {
        super();
        this.countryCode = countryCode;
        this.name = name;
        this.isdCode = isdCode;
    }

}
