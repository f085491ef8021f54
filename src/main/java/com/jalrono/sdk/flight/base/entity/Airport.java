package com.jalrono.sdk.flight.base.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * An airport as searches and results carry it; stored with the saved searches, each row under its own generated id.
 */
@DatabaseTable(tableName = "airport")
public class Airport implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String code;

    @DatabaseField
    private String name;

    @DatabaseField
    private String city;

    @DatabaseField
    private String countryCode;

    @DatabaseField
    private String timeZoneId;

    public Airport() {
    }

    public Airport(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public Airport(String code, String name, String city, String countryCode) {
        this(code, name);
        this.city = city;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityName(String cityName) {
        setCity(cityName);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** The airport's zone; the device's own zone when none is known. */
    public TimeZone getTimeZone() {
        return timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZoneId = timeZone == null ? null : timeZone.getID();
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
