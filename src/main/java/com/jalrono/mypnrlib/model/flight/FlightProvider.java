package com.jalrono.mypnrlib.model.flight;

import android.content.Context;

import androidx.annotation.Keep;

import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.http.FlightPNRStatusHelper;

import com.jalrono.mypnrlib.model.Provider;
import com.jalrono.mypnrlib.model.TravelItinerary;

import java.util.Date;

@Keep
public class FlightProvider extends Provider<FlightItinerary> {

    /**
     * Callers pass the flight form's values in this order: first name, last name and email after the
     * provider id, then the departure date and airport, and the airline code last.
     */
    @Override
    public FlightItinerary fetchTripDetails(Context context, String pnr, Integer providerId, String firstName,
                                            String lastName, String email, Date departDate, String depart,
                                            String airlineCode) throws TripApiException, TripParseException {
        return FlightPNRStatusHelper.getTripDetail(context, pnr, providerId, airlineCode, firstName, lastName, email,
                departDate, depart);
    }

    @Override
    public void updateTripDetails(Context context, FlightItinerary trip) {
        FlightPNRStatusHelper.updateFlightStatus(trip);
    }

    @Override
    public String toString() {
        return getWebsite();
    }

    @Override
    public int compareTo(Provider<? extends TravelItinerary> another) {
        // Orders providers by name alone, so two providers with the same name compare as equal.
        return this.getName().compareTo(another.getName());
    }
}
