package com.jalrono.lib.flights.entity.common;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * An airport of the flight search: its code, name, city and country. Two airports are the same
 * airport when their codes are.
 */
public class Airport implements Serializable {

    private String code;

    private String name;

    private String cityName;

    private String countryCode;

    private TimeZone timeZone;

    public Airport() {
    }

    public Airport(String code, String name, String cityName, String countryCode) {
        this.code = code;
        this.name = name;
        this.cityName = cityName;
        this.countryCode = countryCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Airport && code != null && code.equals(((Airport) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
