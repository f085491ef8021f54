/*
 * Holds one contact entry for a provider: type, number and prefix. Only the number can be read
 * back, and CabProvider.getPhoneNumber returns the number of the first entry.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;

public class CabProviderContact implements Serializable
{
    private static final long serialVersionUID = 4239117150540851110L;

    private String type;
    private String number;
    private String prefix;

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() { return number; }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
}
