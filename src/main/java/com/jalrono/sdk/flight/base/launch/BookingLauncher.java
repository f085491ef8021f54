/*
 * Declares the entry points an implementer provides for opening search, fare details, an
 * itinerary, a booking and the full booking flow, each given a Context to start from.
 */
package com.jalrono.sdk.flight.base.launch;

import android.content.Context;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;

public interface BookingLauncher {

    void openSearch(Context context, FlightSearchRequest request);

    void openFareDetails(Context context, FlightSearchRequest request, IFlightFare fare);

    void openItinerary(Context context, FlightSearchRequest request, FlightItinerary itinerary);

    /**
     * The only entry point that takes no search request and works from the itinerary alone.
     */
    void openBooking(Context context, FlightItinerary itinerary);

    void openBookingFlow(Context context, FlightSearchRequest request, IFlightFare fare);
}
