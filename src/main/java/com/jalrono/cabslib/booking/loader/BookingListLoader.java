/*
 * Loads one page of bookings. loadInBackground calls loadBookings, which builds the paged URL from
 * page and pageSize, fetches it through CacheManager, and turns the body into Booking objects with
 * parseBookings. Because parseBookings is static, code that already holds a raw response body can
 * use it without a loader.
 */
package com.jalrono.cabslib.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.CabJsonParser;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingListLoader extends AsyncTaskLoader<List<Booking>> {

    public static String TAG = BookingListLoader.class.getSimpleName();

    private String mobile;
    private String callId;
    private boolean upcoming;
    private int page;
    private int pageSize;

    public BookingListLoader(final Context context, final String mobile, final String callId,
                             final boolean upcoming, final int page, final int pageSize) {
        super(context);
        this.mobile = mobile;
        this.callId = callId;
        this.upcoming = upcoming;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public List<Booking> loadInBackground() {
        return loadBookings();
    }

    public List<Booking> loadBookings() {
        List<Booking> bookings = null;
        // When both mobile and callId are null, no request is made and null is returned. Callers
        // can tell this apart from the empty list that parseBookings gives for a response with no
        // "data" key.
        if (mobile == null && callId == null) return bookings;
        String url = CabUrls.getUserBookingsUrl(page, pageSize);
        try {
            String result = CacheManager.getInstance().get(String.class, url);

            if (result != null) {
                bookings = parseBookings(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Reads the top-level "data" array and parses each element with a fresh CabJsonParser,
     * skipping elements it returns null for. A JSONException stops the loop but keeps the bookings
     * already added, so if element 2 of 3 is not an object the list holds only the first booking.
     */
    public static List<Booking> parseBookings(final String result) {
        List<Booking> bookings = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(result);
            if (JsonUtils.hasKey(data, "data")) {
                JSONArray jBookings = JsonUtils.getJsonArray(data, "data");
                for (int i = 0; i < jBookings.length(); i++) {
                    JSONObject json = jBookings.getJSONObject(i);
                    Booking booking = new CabJsonParser().parseBooking(json, null);
                    if (booking != null) {
                        bookings.add(booking);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookings;
    }

}
