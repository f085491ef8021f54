/*
 * Autocomplete result that adds a hotel name and an address-with-city string to the int and string
 * identifiers kept by its base class; both extra fields are set once in the constructor and
 * afterwards only read.
 */
package com.jalrono.lib.hotels.searchform.entity;

public final class AutoCompleterHotelSearchEntity extends BaseAutoCompleterSearchEntity {

    private String hotelName;
    private String hotelAddressWithCity;

    public AutoCompleterHotelSearchEntity(int id, String key, String hotelName, String hotelAddressWithCity) {
        super(id, key);
        this.hotelName = hotelName;
        this.hotelAddressWithCity = hotelAddressWithCity;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelAddressWithCity() {
        return hotelAddressWithCity;
    }
}
