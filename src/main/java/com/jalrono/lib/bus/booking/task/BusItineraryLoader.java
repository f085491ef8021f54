package com.jalrono.lib.bus.booking.task;

import android.os.AsyncTask;

import com.jalrono.lib.bus.booking.loader.BusItineraryListLoader;

/**
 * Fetches the user's bus bookings off the main thread; the result is a list of BusItinerary, or
 * null on any failure.
 */
public class BusItineraryLoader extends AsyncTask<Void, Void, Object> {

    @Override
    protected Object doInBackground(Void... params) {
        return BusItineraryListLoader.loadItineraries();
    }
}
