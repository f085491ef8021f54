/*
 * Loads one booking by its id: a CacheManager GET on bookingUrl(bookingId), then the reply's
 * "data" object is parsed by BusItineraryParser. The result is null for an empty body, a missing
 * "data" key, or any JSON or I/O error.
 */
package com.jalrono.lib.bus.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.BusItineraryParser;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BusItineraryLoader extends AsyncTaskLoader<BusItinerary> {

    private String bookingId;

    public BusItineraryLoader(Context context, String bookingId) {
        super(context);
        this.bookingId = bookingId;
    }

    @Override
    public BusItinerary loadInBackground() {
        return loadItinerary();
    }

    public BusItinerary loadItinerary() {
        String url = BusUrls.bookingUrl(bookingId);
        try {
            String body = CacheManager.getInstance().get(String.class, url);
            return parseItinerary(body);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // do nothing
        }
        return null;
    }

    private BusItinerary parseItinerary(String result) throws JSONException {
        BusItinerary itinerary = null;
        if (StringUtils.isNotEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("data")) {
                JSONObject json = jsonObject.getJSONObject("data");
                // A fresh parser is created on each call; only the "data" object is handed to it,
                // not the whole reply.
                itinerary = new BusItineraryParser().parseItinerary(json);
            }
        }
        return itinerary;
    }

}
