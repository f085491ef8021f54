/*
 * Serializable model of one destination within a holiday package, filled through setters.
 * HolidayPackage holds a list of them, and PackageTracker reads cityName and countryName from the
 * first entry.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Only cityName, jalronoMongoId, countryName and daysInDestination have getters. The other fields
 * are written here but never read.
 */
public class PackageDestination implements Serializable
{

    /**
     * Pinned so that serialized instances survive compatible field changes.
     */
    private static final long serialVersionUID = -2293326651560589909L;

    private String cityName;

    private String jalronoCityName;

    private String jalronoMongoId;

    private int sequence;

    /**
     * setDescription writes this field.
     */
    private String descriptionl;

    private String additionalDescription;

    /**
     * Stored by reference as given; the list is not copied.
     */
    private List<ProviderCityImage> providerCityImages;

    /**
     * Defaults to 0 when unset. Nothing here checks that the days across all destinations add up
     * to the package's PackageDuration.
     */
    private int daysInDestination;

    private String countryName;

    /**
     * packageId is a String, while HolidayPackage keeps both a String id and a long oid; nothing
     * links this value to either.
     */
    private String packageId;

    private boolean international;

    /**
     * jalronoOId, jalronoMongoId and providerCityId are separate identifiers stored independently,
     * and none is derived from another.
     */
    private long jalronoOId;

    private String jalronoUrl;

    private String shortDescription;

    private String providerCityId;

    public void setProviderCityId(String providerCityId)
    {
        this.providerCityId = providerCityId;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }

    public void setJalronoOId(long jalronoOId)
    {
        this.jalronoOId = jalronoOId;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public void setJalronoCityName(String jalronoCityName)
    {
        this.jalronoCityName = jalronoCityName;
    }

    public String getJalronoMongoId()
    {
        return jalronoMongoId;
    }

    public void setJalronoMongoId(String jalronoMongoId)
    {
        this.jalronoMongoId = jalronoMongoId;
    }

    public void setJalronoUrl(String jalronoUrl)
    {
        this.jalronoUrl = jalronoUrl;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public void setDescription(String description)
    {
        this.descriptionl = description;
    }

    public void setAdditionalDescription(String additionalDescription)
    {
        this.additionalDescription = additionalDescription;
    }

    public int getDaysInDestination()
    {
        return daysInDestination;
    }

    public void setDaysInDestination(int daysInDestination)
    {
        this.daysInDestination = daysInDestination;
    }

    public void setProviderCityImages(List<ProviderCityImage> providerCityImages)
    {
        this.providerCityImages = providerCityImages;
    }

}
