/*
 * Implements the flight SDK's BookingLauncher callbacks only as analytics hooks: each callback
 * passes its arguments unchanged to one FlightAnalytics method and does nothing else, so no screen
 * is opened here. Because those methods catch and log their own exceptions, a failed event never
 * propagates back into the SDK.
 */
package com.jalrono.train.ixitrain.flights;

import android.content.Context;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.launch.BookingLauncher;

public final class FlightSearchCallback implements BookingLauncher {
    @Override
    public void openSearch(Context context, FlightSearchRequest flightSearchRequest) {
        FlightAnalytics.trackSearch(context, flightSearchRequest);
    }

    /**
     * Reaching an itinerary is counted as a completed booking.
     */
    @Override
    public void openItinerary(Context context, FlightSearchRequest flightSearchRequest, FlightItinerary flightItinerary) {
        FlightAnalytics.trackBooking(context, flightSearchRequest, flightItinerary);
    }

    @Override
    public void openFareDetails(Context context, FlightSearchRequest flightSearchRequest, IFlightFare flightFare) {
        FlightAnalytics.trackRedirect(context, flightSearchRequest, flightFare);
    }

    @Override
    public void openBookingFlow(Context context, FlightSearchRequest flightSearchRequest, IFlightFare flightFare) {
        FlightAnalytics.trackPaymentInitiated(context, flightSearchRequest, flightFare);
    }

    /**
     * Opening an existing booking is reported through trackCancel, which reads only the itinerary.
     */
    @Override
    public void openBooking(Context context, FlightItinerary flightItinerary) {
        FlightAnalytics.trackCancel(context, flightItinerary);
    }
}
