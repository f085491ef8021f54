/*
 * Holds saved hotels grouped per city and as a flat list of integer hotel ids, each starting as an
 * empty ArrayList so getters return non-null until a setter passes null.
 */
package com.jalrono.lib.hotels.common.entity;

import java.util.ArrayList;
import java.util.List;

public class SavedHotels {


    public List<SavedHotelByCity> getSavedHotelByCityList() {
        return savedHotelByCityList;
    }

    public void setSavedHotelByCityList(List<SavedHotelByCity> savedHotelByCities) {
        this.savedHotelByCityList = savedHotelByCities;
    }

    private List<SavedHotelByCity> savedHotelByCityList = new ArrayList<SavedHotelByCity>();

    private List<Integer> hotelXidList = new ArrayList<Integer>();

    public List<Integer> getHotelXidList() {
        return hotelXidList;
    }

    /**
     * Replaces the reference only; nothing keeps this list in step with savedHotelByCityList.
     */
    public void setHotelXidList(List<Integer> hotelXidList) {
        this.hotelXidList = hotelXidList;
    }
}
