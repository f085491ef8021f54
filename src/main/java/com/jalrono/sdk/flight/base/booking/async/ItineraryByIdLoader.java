/*
 * Loads one itinerary by id from an ItineraryStore on the loader's background thread, returning
 * null when the store fails with an I/O or parse error.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.exception.TripParseException;
import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;

import java.io.IOException;

public final class ItineraryByIdLoader extends AsyncTaskLoader<Itinerary> {

    private String itineraryId;
    /**
     * Extra ids passed through to fetchItinerary; an empty array when the caller gives none.
     */
    private String[] ids;

    public ItineraryByIdLoader(Context context, String itineraryId, String... ids) {
        super(context);
        this.itineraryId = itineraryId;
        this.ids = ids;
    }

    @Override
    public Itinerary loadInBackground() {
        return loadItinerary();
    }

    /**
     * Opens a new store on each call; only IOException and TripParseException are caught, so other
     * exceptions propagate to the caller.
     */
    public Itinerary loadItinerary() {
        ItineraryStore store = null;

        try {
            store = new ItineraryStore(getContext());
            return store.fetchItinerary(itineraryId, ids);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TripParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
