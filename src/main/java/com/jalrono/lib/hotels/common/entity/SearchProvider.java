/*
 * Holds one search provider's identity, contact details, single-hotel flag, preference and
 * redirection type, as plain properties behind getters and setters. The nested RedirectionType
 * enum maps each constant to a short string name and parses such strings back into constants.
 */
package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

/**
 * Entity to hold the details of a search provider.
 */
public class SearchProvider implements Serializable
{
    public enum RedirectionType
    {
        APP("app"),
        WEB("web"),
        IXIBOOK("ixiBook");

        private String name;

        private RedirectionType(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Matches the given string against each constant's name ignoring case, so "IXIBOOK" gives
         * IXIBOOK; an unknown string or null matches nothing and falls back to WEB, so the result
         * is never null.
         */
        public static RedirectionType parse(String name)
        {
            for (RedirectionType type : RedirectionType.values())
            {
                if (type.getName().equalsIgnoreCase(name))
                {
                    return type;
                }
            }
            return RedirectionType.WEB;
        }
    }

    private String id;

    private String name;

    private String shortURL;

    private String phoneNo;

    /**
     * Backing flag for isSingleHotel and setSinleHotel; defaults to false until set.
     */
    private boolean isha;

    private int preference;

    /**
     * Stays null until setRedirectionType is called, even though parse itself never returns null.
     */
    private RedirectionType redirectionType;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getShortURL()
    {
        return shortURL;
    }

    public void setShortURL(String shortURL)
    {
        this.shortURL = shortURL;
    }

    public String getPhoneNo()
    {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }

    public boolean isSingleHotel()
    {
        return isha;
    }

    public void setSinleHotel(boolean isha)
    {
        this.isha = isha;
    }

    public int getPreference()
    {
        return preference;
    }

    public void setPreference(int preference)
    {
        this.preference = preference;
    }

    public RedirectionType getRedirectionType()
    {
        return redirectionType;
    }

    public void setRedirectionType(RedirectionType redirectionType)
    {
        this.redirectionType = redirectionType;
    }
}
