package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

public class CityDetail implements Serializable {

    private String cityId;
    private String name;
    private String country;
    private String state;
    private Double latitude;
    private Double longitude;
    private Integer xId;
    private String cityMngoId;
    private String imageMongoId;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getxId() {
        return xId;
    }

    public void setxId(Integer xId) {
        this.xId = xId;
    }

    public String getCityMngoId() {
        return cityMngoId;
    }

    public void setCityMngoId(String cityMngoId) {
        this.cityMngoId = cityMngoId;
    }

    public String getImageMongoId() {
        return imageMongoId;
    }

    public void setImageMongoId(String imageMongoId) {
        this.imageMongoId = imageMongoId;
    }
}
