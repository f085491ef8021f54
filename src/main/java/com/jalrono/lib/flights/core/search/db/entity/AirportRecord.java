package com.jalrono.lib.flights.core.search.db.entity;

import com.jalrono.lib.flights.entity.common.Airport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An airport as a stored search keeps it.
 */
public class AirportRecord {

    private final String code;
    private final String name;
    private final String cityName;
    private final String countryCode;

    public AirportRecord(String code, String name, String cityName, String countryCode) {
        this.code = code;
        this.name = name;
        this.cityName = cityName;
        this.countryCode = countryCode;
    }

    public String getCode() {
        return code;
    }

    public static AirportRecord fromAirport(Airport airport) {
        return new AirportRecord(airport.getCode(), airport.getName(), airport.getCityName(), airport.getCountryCode());
    }

    public static Airport toAirport(AirportRecord record) {
        return record == null ? null : new Airport(record.code, record.name, record.cityName, record.countryCode);
    }

    public String toJson() {
        try {
            return new JSONObject().put("code", code).put("name", name).put("cityName", cityName)
                    .put("countryCode", countryCode).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AirportRecord fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new AirportRecord(o.optString("code", null), o.optString("name", null),
                    o.optString("cityName", null), o.optString("countryCode", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
