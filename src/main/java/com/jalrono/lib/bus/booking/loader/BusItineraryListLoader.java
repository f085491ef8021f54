/*
 * Fetches the user's bus bookings with a CacheManager GET on the bookings URL and parses the
 * reply's "data" array into BusItinerary objects, one per element in server order. loadItineraries
 * is static, so it can be called without a loader. It returns null on an I/O failure, a JSON
 * error, an empty body or a missing "data" key, while an empty "data" array gives an empty list.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusItineraryListLoader extends AsyncTaskLoader<List<BusItinerary>> {

    public BusItineraryListLoader(Context context) {
        super(context);
    }

    @Override
    public List<BusItinerary> loadInBackground() {
        return loadItineraries();
    }

    public static List<BusItinerary> loadItineraries() {
        String url = BusUrls.bookingsUrl();
        try {
            String result = CacheManager.getInstance().get(String.class, url);
            return parseItineraries(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // do nothing
        }
        return null;
    }

    private static List<BusItinerary> parseItineraries(String result) throws JSONException {
        List<BusItinerary> itineraries = null;
        if (StringUtils.isNotEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("data")) {
                JSONArray array = jsonObject.getJSONArray("data");
                int length = array.length();
                BusItineraryParser busItParser = new BusItineraryParser();
                // Sized to the array length; each parsed itinerary is added as returned, keeping
                // the server's order.
                itineraries = new ArrayList<BusItinerary>(length);
                // One malformed element throws JSONException out of this loop, discarding the
                // whole list.
                for (int i = 0; i < length; i++) {
                    JSONObject json = array.getJSONObject(i);
                    BusItinerary itinerary = busItParser.parseItinerary(json);
                    itineraries.add(itinerary);
                }
            }
        }
        return itineraries;
    }

}
