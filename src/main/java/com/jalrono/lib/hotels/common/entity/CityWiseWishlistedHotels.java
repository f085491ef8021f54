/*
 * Plain holder that groups wishlisted hotels with lists of integer and string hotel ids, with no
 * logic beyond getters and setters. The two typed lists start empty, but hotelIds stays null until
 * setHotelIds assigns it, so readers must allow for null there.
 */
package com.jalrono.lib.hotels.common.entity;

import java.util.ArrayList;
import java.util.List;

public class CityWiseWishlistedHotels {


    private List<WishlistedHotels> wishlistedHotels = new ArrayList<WishlistedHotels>();

    private List<Integer> hotelXidList = new ArrayList<Integer>();

    private List<String> hotelIds;


    public List<WishlistedHotels> getWishlistedHotels() {
        return wishlistedHotels;
    }

    public void setWishlistedHotels(List<WishlistedHotels> wishlistedHotels) {
        this.wishlistedHotels = wishlistedHotels;
    }

    public List<Integer> getHotelXidList() {
        return hotelXidList;
    }

    public void setHotelXidList(List<Integer> hotelXidList) {
        this.hotelXidList = hotelXidList;
    }

    public List<String> getHotelIds() {
        return hotelIds;
    }

    public void setHotelIds(List<String> hotelIds) {
        this.hotelIds = hotelIds;
    }
}
