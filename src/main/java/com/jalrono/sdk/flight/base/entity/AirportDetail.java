package com.jalrono.sdk.flight.base.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.TimeZone;

/**
 * One row of the airport list seeded from the asset jalrono_airport_detail.csv
 * (code, name, city, country code, time zone).
 */
@DatabaseTable(tableName = "jalrono_airport_detail")
public class AirportDetail {

    @DatabaseField(id = true)
    private String code;

    @DatabaseField
    private String name;

    @DatabaseField
    private String city;

    @DatabaseField
    private String countryCode;

    @DatabaseField
    private String timeZone;

    public AirportDetail() {
    }

    public AirportDetail(String code, String name, String city, String countryCode, String timeZone) {
        this.code = code;
        this.name = name;
        this.city = city;
        this.countryCode = countryCode;
        this.timeZone = timeZone;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public Airport toAirport() {
        Airport airport = new Airport(code, name, city, countryCode);
        if (timeZone != null) {
            airport.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return airport;
    }
}
