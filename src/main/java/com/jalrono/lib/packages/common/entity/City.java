/*
 * Serializable holder for a city's id, display text, URL, state, country and international flag.
 * url, state and international can be set but not read back here.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and any change to
 * its members alters it.
 */
public class City implements Serializable
{

    private String id;

    private String text;

    private String url;

    private String state;

    private String country;

    private boolean international;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setInternational(boolean international)
    {
        this.international = international;
    }
}
