package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

/**
 * Asks for the saved hotels of one city (by its id) or around one point.
 */
public class WishlistedHotelsRequest implements Serializable {

    public enum Mode {
        LOAD_FROM_CITY_ID,
        LOAD_FROM_LAT_LNG
    }

    private Mode mode;
    private String cityId;
    private String cityName;
    private Double lat;
    private Double lng;

    public WishlistedHotelsRequest(String cityId, String cityName) {
        this.mode = Mode.LOAD_FROM_CITY_ID;
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public WishlistedHotelsRequest(Double lat, Double lng) {
        this.mode = Mode.LOAD_FROM_LAT_LNG;
        this.lat = lat;
        this.lng = lng;
    }

    public Mode getMode() {
        return mode;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
