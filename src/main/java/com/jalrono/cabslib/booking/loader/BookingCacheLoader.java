/*
 * Loads the active booking in the background by requesting the URL from
 * CabUrls.getActiveBookingUrl through the shared CacheManager and handing any non-empty body to
 * BookingLoader.parseBooking. The result is null when the body is empty, when the request throws
 * IOException, or when the JSON has no "data" key.
 */
package com.jalrono.cabslib.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

public final class BookingCacheLoader extends AsyncTaskLoader<Booking> {

    public BookingCacheLoader(final Context context) {
        super(context);
    }

    @Override
    public Booking loadInBackground() {
        return loadBooking();
    }

    public Booking loadBooking() {
        Booking booking = null;
        String url = CabUrls.getActiveBookingUrl();
        try {
            String result = CacheManager.getInstance().get(String.class, url, 1);
            if (StringUtils.isNotEmpty(result)) {
                booking = BookingLoader.parseBooking(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return booking;
    }

}
