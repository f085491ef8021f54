/*
 * Filters itinerary lists without changing the input list. getValidItineraries drops each
 * TravelItinerary whose isValid is false, keeps every other kind of itinerary, and sorts the
 * result in the natural order of Itinerary. getActiveItineraries runs that filter and then keeps
 * only the active entries, preserving the sorted order.
 */
package com.jalrono.sdk.flight.base.itinerary;

import android.content.Context;

import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.entity.trip.TravelItinerary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to filter and sort itineraries
 */
public final class ItineraryFilter
{
    public static List<Itinerary> getActiveItineraries(Context context, List<Itinerary> itineraries)
    {
        List<Itinerary> newItineraries = new ArrayList<Itinerary>();
        List<Itinerary> validItineraries = getValidItineraries(context, itineraries);
        for (Itinerary itinerary : validItineraries)
        {
            if (itinerary.isActive())
            {
                newItineraries.add(itinerary);
            }
        }
        return newItineraries;
    }

    public static List<Itinerary> getValidItineraries(Context context, List<Itinerary> itineraries)
    {
        List<Itinerary> filteredItineraries = new ArrayList<Itinerary>();
        for (Itinerary itinerary : itineraries)
        {
            // Only TravelItinerary instances are checked; other Itinerary types are always kept.
            if (itinerary instanceof TravelItinerary)
            {
                TravelItinerary travelItinerary = (TravelItinerary) itinerary;
                if (!travelItinerary.isValid())
                {
                    continue;
                }
            }
            filteredItineraries.add(itinerary);

        }

        // The new list is sorted in place with Itinerary's own ordering, so the caller's list
        // keeps its original order.
        Collections.sort(filteredItineraries);
        return filteredItineraries;
    }

}
