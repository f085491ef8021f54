/*
 * A named point with coordinates and a type. buildDefault derives the landmark that a hotel search
 * request implies from the request's mode and coordinates, and isDefault compares against it.
 * equals and hashCode use only the name, so two landmarks with the same name but different
 * coordinates are equal.
 */
package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

public class Landmark implements Serializable, Cloneable
{

    /**
     * The default name for both city search modes.
     */
    public static final String CITY_CENTRE = "City Centre";

    private String name;

    private Double latitude;

    private Double longitude;

    private String type;

    public Landmark()
    {

    }

    /**
     * The primitive arguments are boxed, so coordinates built here are never null.
     */
    public Landmark(String name, double latitude, double longitude)
    {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public static Landmark buildDefault(HotelSearchRequest hotelSearchRequest)
    {
        Landmark landmark = new Landmark();
        // The request's coordinates are copied as they are, so they are null unless the request
        // set them, as buildLatLngSearchRequest does.
        landmark.setLatitude(hotelSearchRequest.getLatitude());
        landmark.setLongitude(hotelSearchRequest.getLongitude());

        // A null mode throws NullPointerException when the switch runs. SINGLE_HOTEL_DATED has no
        // case, so its name stays null.
        switch (hotelSearchRequest.getSearchMode()) {
            case CITY_DATED:
            case CITY_DATED_BIASED:
                landmark.setName(CITY_CENTRE);
                break;
            case LAT_LNG:
                landmark.setName("your location");
                break;
            case AROUND_AIRPORT:
                landmark.setName(hotelSearchRequest.getAirportCode());
                break;
            case AROUND_STATION:
                landmark.setName(hotelSearchRequest.getStationCode());
                break;
        }

        return landmark;
    }

    public boolean isDefault(HotelSearchRequest hotelSearchRequest)
    {
        // Because equality uses only the name, a landmark named "City Centre" is the default for
        // any city request whatever its coordinates.
        return equals(buildDefault(hotelSearchRequest));
    }

    @Override
    public Landmark clone() throws CloneNotSupportedException {
        return (Landmark)super.clone();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Landmark landmark = (Landmark) o;

        // Only the name is compared; latitude, longitude and type play no part.
        if (name != null ? !name.equals(landmark.name) : landmark.name != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes only the name, which keeps it consistent with equals.
        return name != null ? name.hashCode() : 0;
    }
}
