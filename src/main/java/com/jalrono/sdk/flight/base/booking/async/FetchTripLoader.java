/*
 * Loads a stored trip on a background thread by asking ItineraryStore for the booking id and any
 * extra keys passed in. It returns the Itinerary, or null when the store throws IOException or
 * TripParseException.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.exception.TripParseException;

import java.io.IOException;

public class FetchTripLoader extends AsyncTaskLoader<Itinerary> {
	
	private String bookingId;
	private String[] keys;
	
	public FetchTripLoader(Context context, String bookingId, String...keys) {
		super(context);
		this.bookingId = bookingId;
		this.keys = keys;
	}

	@Override
	public Itinerary loadInBackground() {
		try {
			return new ItineraryStore(getContext()).fetchItinerary(bookingId, keys);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TripParseException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two caught exceptions, so callers must treat null as a
		// failed load.
		return null;
	}

}
