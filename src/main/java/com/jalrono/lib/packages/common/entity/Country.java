/*
 * Immutable record of a country code, name and isdCode, set only by the constructor. countryName
 * is stored as name and isd as isdCode.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

public class Country implements Serializable
{

    private static final long serialVersionUID = 3366337552158840519L;
    private String countryCode;

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getName()
    {
        return name;
    }

    public int getIsdCode()
    {
        return isdCode;
    }

    private String name;
    private int isdCode;

    public Country(String countryCode, String countryName, int isd)
    {
        this.countryCode = countryCode;
        this.name = countryName;
        this.isdCode = isd;
    }
}
