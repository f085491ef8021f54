/*
 * An airport that also carries the city it is near: the four airport values go to the Airport
 * constructor, and the NearByCity is stored alongside them.
 */
package com.jalrono.lib.flights.entity.common;

import java.io.Serializable;

public class NearByAirport extends Airport {

    private NearByCity nearByCity;

    public NearByAirport(String code, String fullName, String shortName, String id, NearByCity nearByCity) {
        super(code, fullName, shortName, id);
        this.nearByCity = nearByCity;
    }

    /**
     * Serializable holder for a city name; only a setter is shown here.
     */
    public static class NearByCity implements Serializable {

        private String name;

        public final void setName(String name) {
            this.name = name;
        }
    }
}
