package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Station implements Serializable {

    private String stationCode;
    private String stationName;
    private String cityName;
    private String cityId;
    private String state;

    /** A station by its name and code, with its city's id when known. */
    public static Station newInstance(String stationName, String stationCode, String cityId) {
        Station station = new Station();
        station.stationName = stationName;
        station.stationCode = stationCode;
        station.cityId = cityId;
        return station;
    }

    /** The name in a station text "Name (CODE)"; the whole text when it holds no code. */
    public static String getStationActualvalue(String text) {
        int open = text.lastIndexOf('(');
        return open > 0 ? text.substring(0, open).trim() : text.trim();
    }

    /** The code in a station text "Name (CODE)"; the whole text when it holds none. */
    public static String getStationActualCode(String text) {
        int open = text.lastIndexOf('(');
        int close = text.lastIndexOf(')');
        return open >= 0 && close > open ? text.substring(open + 1, close).trim() : text.trim();
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /** The name, which a station field shows once the station is picked from its suggestions. */
    @Override
    public String toString() {
        return stationName;
    }
}
