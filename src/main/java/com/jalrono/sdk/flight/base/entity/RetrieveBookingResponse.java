/*
 * Pairs a retrieved flight itinerary with a message about the amount earned; both values are fixed
 * at construction and exposed only through getters.
 */
package com.jalrono.sdk.flight.base.entity;

import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;

public class RetrieveBookingResponse {

  private FlightItinerary flightItinerary;

  private String earnMessage;

  public RetrieveBookingResponse(FlightItinerary flightItinerary, String earnMessage) {
    this.flightItinerary = flightItinerary;
    this.earnMessage = earnMessage;
  }

  public FlightItinerary getFlightItinerary() {
    return flightItinerary;
  }

  public String getEarnMessage() {
    return earnMessage;
  }
}
