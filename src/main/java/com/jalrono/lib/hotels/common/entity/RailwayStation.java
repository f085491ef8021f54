/*
 * An immutable station record identified by its code. equals and hashCode use only the code, so
 * two stations with the same code but different names or coordinates count as equal in sets and
 * maps. isEmpty flags a station whose name fails StringUtils.isNotEmpty or whose coordinates are
 * missing.
 */
package com.jalrono.lib.hotels.common.entity;

import com.jalrono.lib.utils.StringUtils;

public class RailwayStation {

    private String name;

    private String code;

    private double latitude;

    private double longitude;

    /**
     * The Double arguments unbox into primitive fields, so a null coordinate throws
     * NullPointerException here.
     */
    public RailwayStation(String name, String code, Double latitude, Double longitude) {
        this.name = name;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RailwayStation that = (RailwayStation) o;
        if (code != null) {
            return code.equals(that.code);

        } else {
            return that.code == null;
        }
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    public boolean isEmpty() {
        // A coordinate of exactly 0.0 counts as missing.
        return !StringUtils.isNotEmpty(name) || latitude == 0.0 || longitude == 0.0;
    }

}
