/*
 * Carries the data for a booking confirmation: search response, chosen result and fare, booking
 * id, contact email and phone, itinerary and total amount. All values are fixed by the constructor
 * and exposed through getters only. It implements Serializable, so serializing an instance also
 * requires every referenced object to be serializable.
 */
package com.jalrono.sdk.flight.ui.booking.model;

import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;

import java.io.Serializable;

public class FlightBookingConfirmationArguments implements Serializable {

    private String bookingId;
    private String contactEmail;
    private FlightItinerary itinerary;
    /**
     * Stored as a plain double, and no currency is kept alongside it in this class.
     */
    private double totalAmount;
    private FlightSearchResponse searchResponse;
    private IFlightFare fare;

    private IFlightResult flightResult;

    private String contactPhone;

    /**
     * The parameter order differs from the field order. bookingId, contactEmail and contactPhone
     * are all Strings, so passing them in the wrong order compiles without error.
     */
    public FlightBookingConfirmationArguments(FlightSearchResponse searchResponse,
      IFlightResult flightResult, IFlightFare fare, String bookingId, String contactEmail,
      String contactPhone, FlightItinerary itinerary, double totalAmount) {
        this.searchResponse = searchResponse;
        this.fare = fare;
        this.flightResult = flightResult;
        this.bookingId = bookingId;
        this.contactEmail = contactEmail;
        this.contactPhone = contactPhone;
        this.itinerary = itinerary;
        this.totalAmount = totalAmount;
    }

    public FlightSearchResponse getSearchResponse() {
        return searchResponse;
    }

    public IFlightFare getFare() {
        return fare;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public FlightItinerary getItinerary() {
        return itinerary;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getContactPhone() {
        return contactPhone;
    }
}
