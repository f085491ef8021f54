/*
 * Background loader that takes only a context. Each load creates a new ItineraryStore from the
 * loader's context and returns its full itinerary list, with no caching in the loader itself.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.exception.TripParseException;
import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;

import java.io.IOException;
import java.util.List;

/**
 * Loads itineraries through ItineraryStore. Returns null, not an empty list, on a parse or I/O
 * failure.
 */
public class FetchTripListLoader extends AsyncTaskLoader<List<Itinerary>> {

    public FetchTripListLoader(Context context) {
        super(context);
    }

    @Override
    public List<Itinerary> loadInBackground() {
        try {
            // A store is created per load, so repeated loads go back to ItineraryStore each time.
            return new ItineraryStore(getContext()).fetchAllItineraries();
        } catch (TripParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
