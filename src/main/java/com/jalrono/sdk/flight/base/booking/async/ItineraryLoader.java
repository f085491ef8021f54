/*
 * Loads every stored itinerary from an ItineraryStore on the loader's background thread, returning
 * null instead of a list when the store hits an I/O or parse error.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.exception.TripParseException;
import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;

import java.io.IOException;
import java.util.List;

public final class ItineraryLoader extends AsyncTaskLoader<List<Itinerary>> {

    public ItineraryLoader(Context context) {
        super(context);
    }

    @Override
    public List<Itinerary> loadInBackground() {
        return loadItineraries();
    }

    /**
     * Opens a new store on each call; a null result means the read failed with one of the two
     * caught exceptions.
     */
    public List<Itinerary> loadItineraries() {
        ItineraryStore store = null;

        try {
            store = new ItineraryStore(getContext());
            return store.fetchAllItineraries();
        } catch (TripParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
