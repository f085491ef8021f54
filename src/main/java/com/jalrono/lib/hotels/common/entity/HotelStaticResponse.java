package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelStaticResponse implements Serializable {

    private List<Landmark> landmarks = new ArrayList<>();
    private List<Hotel> hotels = new ArrayList<>();
    private HashMap<Integer, Hotel> hotelIdToHotel;
    private double latitude;
    private double longitude;
    private Integer cityXId;
    private int count;
    private String countryCode;

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    public void setLandmarks(List<Landmark> landmarks) {
        this.landmarks = landmarks;
    }

    public List<Hotel> getHotels() {
        return hotels;
    }

    public void setHotels(List<Hotel> hotels) {
        this.hotels = hotels;
    }

    public HashMap<Integer, Hotel> getHotelIdToHotel() {
        return hotelIdToHotel;
    }

    public void setHotelIdToHotel(HashMap<Integer, Hotel> hotelIdToHotel) {
        this.hotelIdToHotel = hotelIdToHotel;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Integer getCityXId() {
        return cityXId;
    }

    public void setCityXId(Integer cityXId) {
        this.cityXId = cityXId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
