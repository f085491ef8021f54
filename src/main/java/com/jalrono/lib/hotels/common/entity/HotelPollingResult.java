package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class HotelPollingResult implements Serializable {

    private ArrayList<String> providers;
    private Map<Integer, Set<Provider>> hotelIdToProviders;

    public ArrayList<String> getProviders() {
        return providers;
    }

    public void setProviders(ArrayList<String> providers) {
        this.providers = providers;
    }

    public Map<Integer, Set<Provider>> getHotelIdToProviders() {
        return hotelIdToProviders;
    }

    public void setHotelIdToProviders(Map<Integer, Set<Provider>> hotelIdToProviders) {
        this.hotelIdToProviders = hotelIdToProviders;
    }
}
