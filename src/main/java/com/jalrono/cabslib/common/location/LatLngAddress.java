/*
 * A LatLng that also carries an address string, fixed at construction.
 */
package com.jalrono.cabslib.common.location;

import com.jalrono.cabslib.search.models.PlacesEntity;

public class LatLngAddress extends LatLng {
    private String address;

    public LatLngAddress(double latitutde, double longitude, String address) {
        super(latitutde, longitude);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Copies latitude, longitude and address from a PlacesEntity; a null place throws
     * NullPointerException.
     */
    public static LatLngAddress fromPlacesEntity(PlacesEntity place) {
        return new LatLngAddress(place.getLatitude(), place.getLongitude(), place.getAddress());
    }

}
