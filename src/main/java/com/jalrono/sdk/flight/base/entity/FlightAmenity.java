/*
 * Pairs one of four amenity kinds with a flag for whether it is offered; with no setters, both
 * values stay as constructed.
 */
package com.jalrono.sdk.flight.base.entity;

public class FlightAmenity {

    private Amenity amenity;

    private boolean available;

    public FlightAmenity(Amenity amenity, boolean available) {
        this.amenity = amenity;
        this.available = available;
    }

    public Amenity getAmenity() {
        return amenity;
    }

    public boolean isAvailable() {
        return available;
    }

    public enum Amenity {

        WIFI,

        POWER,

        ENTERTAINMENT,

        FOOD

    }

}
