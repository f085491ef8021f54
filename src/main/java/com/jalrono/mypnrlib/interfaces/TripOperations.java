package com.jalrono.mypnrlib.interfaces;

import com.jalrono.mypnrlib.model.flight.FlightItinerary;

/**
 * Callback for the outcome of adding a flight trip, new or already stored.
 */
public interface TripOperations {

	/**
	 * Notifies when a new trip has been added
	 */
	void onNewTripAdded(FlightItinerary addedTrip);

	/**
	 * Notifies when the trip already exists
	 */
	void onTripAlreadyExists(FlightItinerary existingTrip);
}
