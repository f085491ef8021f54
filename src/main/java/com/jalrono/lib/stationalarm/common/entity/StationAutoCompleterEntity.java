package com.jalrono.lib.stationalarm.common.entity;

import java.io.Serializable;

/**
 * A station that the alarm form's search offers: id, position, city, code and the text shown.
 */
public class StationAutoCompleterEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String xid;

    private String latitude;

    private String longitude;

    private String city;

    private String airportCode;

    private String text;

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(String airportCode) {
        this.airportCode = airportCode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
