/*
 * A serializable value holding a station's numeric id with its city and state names. It can be
 * built empty and then filled through setters, or all at once with the three-argument constructor.
 * With no equals or hashCode override, two stations with the same id are still different objects
 * to collections.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;

public class BusStation implements Serializable {

    private static final long serialVersionUID = 3852552855570820400L;

    private long id;

    private String cityName;

    private String stateName;

    public BusStation(){}

    public BusStation(long id, String cityName, String stateName) {
        this.id = id;
        this.cityName = cityName;
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
