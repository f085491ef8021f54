package com.jalrono.sdk.flight.base.itinerary;

import android.content.Context;

import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the flight trips to show as upcoming: flight itineraries that are still active, soonest first.
 */
public final class ItineraryProcessor {

    private ItineraryProcessor() {
    }

    public static List<Itinerary> process(Context context, List<Itinerary> itineraries) {
        List<Itinerary> trips = new ArrayList<>();
        for (Itinerary itinerary : itineraries) {
            if (itinerary instanceof FlightItinerary && itinerary.isActive()) {
                trips.add(itinerary);
            }
        }
        Collections.sort(trips);
        return trips;
    }
}
