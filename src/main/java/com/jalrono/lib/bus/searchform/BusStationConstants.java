/*
 * Defines a fixed catalogue of bus stations as shared constants, each built from a long and two
 * strings (a city name and a state), and collects them in one list in declaration order.
 */
package com.jalrono.lib.bus.searchform;

import com.jalrono.lib.bus.common.entity.BusStation;

import java.util.Arrays;
import java.util.List;

/**
 * The class is final and exposes only static fields, so callers use the constants and the list
 * directly and never need an instance.
 */
public final class BusStationConstants {

    public static final BusStation bangalore = new BusStation(2659667L, "Bangalore", "Karnataka");
    public static final BusStation chennai = new BusStation(2659923L, "Chennai", "Tamil Nadu");
    public static final BusStation coimbatore = new BusStation(2659937L, "Coimbatore",
            "Tamil Nadu");
    public static final BusStation newDelhi = new BusStation(2659834L, "New Delhi", "Delhi");
    public static final BusStation goa = new BusStation(2659657L, "Goa", "Goa");
    public static final BusStation hyderabad = new BusStation(2659668L, "Hyderabad",
            "Andhra Pradesh");
    public static final BusStation indore = new BusStation(2659648L, "Indore", "Madhya Pradesh");
    public static final BusStation kolkata = new BusStation(2740366L, "Kolkata", "West Bengal");
    public static final BusStation madurai = new BusStation(2660025L, "Madurai", "Tamil Nadu");
    public static final BusStation mangalore = new BusStation(2659695L, "Mangalore", "Karnataka");
    public static final BusStation mumbai = new BusStation(2659620L, "Mumbai", "Maharashtra");
    public static final BusStation pune = new BusStation(2659622L, "Pune", "Maharashtra");
    public static final BusStation shirdi = new BusStation(2659635L, "Shirdi", "Maharashtra");
    public static final BusStation ahmedabad = new BusStation(2733789L, "Ahmedabad", "Gujarat");

    /**
     * Arrays.asList returns a fixed-size list backed by an array, so add or remove on allStations
     * throws UnsupportedOperationException, although set still replaces elements; adding a new
     * station needs both a field and an entry here.
     */
    public static final List<BusStation> allStations = Arrays.asList(bangalore, chennai, coimbatore,
            newDelhi, goa, hyderabad, indore, kolkata, madurai, mangalore, mumbai, pune, shirdi,
            ahmedabad);

}
