/*
 * Immutable holder for one hotel suggestion: an id, a hotel name and an address including the
 * city, fixed in the constructor and read through getters, with no equals override, so instances
 * compare by identity.
 */
package com.jalrono.lib.hotels.core.search.entity;

public final class AutoCompleterHotelSearchEntity {

    private String id;
    private String hotelName;
    private String hotelAddressWithCity;

    public AutoCompleterHotelSearchEntity(String id, String hotelName, String hotelAddressWithCity) {
        this.id = id;
        this.hotelName = hotelName;
        this.hotelAddressWithCity = hotelAddressWithCity;
    }

    public String getHotelAddressWithCity() {
        return hotelAddressWithCity;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getId() {
        return id;
    }
}
