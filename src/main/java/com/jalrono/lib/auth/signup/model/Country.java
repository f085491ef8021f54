/*
 * Represents a country by letter code, name and numeric dialing code, and looks countries up by
 * either code in the list from Countries.getAll(). Both lookups scan that list in order and return
 * the first case-insensitive match. When the key is empty or nothing matches, they return a new
 * India entry ("in", 91) instead of null.
 */
package com.jalrono.lib.auth.signup.model;

import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;

public class Country implements Serializable
{
    private static final long serialVersionUID = 3366337552158840519L;

    private String countryCode;

    private String name;

    private int isdCode;

    /**
     * @return the countryCode
     */
    public String getCountryCode()
    {
        return countryCode;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the isdCode
     */
    public int getIsdCode()
    {
        return isdCode;
    }

    public Country(String countryCode, String name, int isdCode)
    {
        this.countryCode = countryCode;
        this.name = name;
        this.isdCode = isdCode;
    }

    /**
     * Adds a plus sign before the number, so isdCode 91 gives "+91".
     */
    public String getDialingCode()
    {
        return "+" + getIsdCode();
    }

    /**
     * The input is matched against the full "+NN" form. "+91" finds India, but "91" matches
     * nothing and falls through to the default.
     */
    public static Country findByDialingCode(String dialingCode)
    {
        if (StringUtils.isNotEmpty(dialingCode))
        {
            for (Country country : Countries.getAll())
            {
                if (country.getDialingCode().equalsIgnoreCase(dialingCode))
                {
                    return country;
                }
            }
        }

        return new Country("in", "India", 91);
    }

    public static Country findByCountryCode(String countryCode)
    {
        if (StringUtils.isNotEmpty(countryCode))
        {
            for (Country country : Countries.getAll())
            {
                if (country.getCountryCode().equalsIgnoreCase(countryCode))
                {
                    return country;
                }
            }
        }

        return new Country("in", "India", 91);
    }
}
