package com.jalrono.lib.flights.entity.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The airports offered when the server's list of popular airports can't be had: the country's
 * busiest.
 */
public final class PopularAirports {

    private PopularAirports() {
    }

    public static List<Airport> getDefaultAirports() {
        List<Airport> airports = new ArrayList<>();
        airports.add(new Airport("DEL", "Indira Gandhi International Airport", "New Delhi", "India"));
        airports.add(new Airport("BOM", "Chhatrapati Shivaji International Airport", "Mumbai", "India"));
        airports.add(new Airport("BLR", "Kempegowda International Airport", "Bengaluru", "India"));
        airports.add(new Airport("MAA", "Chennai International Airport", "Chennai", "India"));
        airports.add(new Airport("CCU", "Netaji Subhas Chandra Bose International Airport", "Kolkata", "India"));
        airports.add(new Airport("HYD", "Rajiv Gandhi International Airport", "Hyderabad", "India"));
        return airports;
    }
}
