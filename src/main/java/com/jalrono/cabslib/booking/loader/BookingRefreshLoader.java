/*
 * Refreshes a booking using the same three-way choice as BookingLoader. isApp bookings go to their
 * provider's refreshBooking instead of getBooking, INTRACITY bookings reuse
 * BookingLoader.fetchBookingStatus, and all others are fetched by id and parsed with
 * BookingLoader.parseBooking. The result is null for a null booking, an empty response, or a
 * caught IOException or IllegalArgumentException.
 */
package com.jalrono.cabslib.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.BookingProviders;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

public class BookingRefreshLoader extends AsyncTaskLoader<Booking> {

    public static final String TAG = BookingRefreshLoader.class.getSimpleName();

    private Context context;
    private Booking booking;

    public BookingRefreshLoader(final Context context, final Booking booking) {
        super(context);
        this.context = context;
        this.booking = booking;
    }

    @Override
    public Booking loadInBackground() {
        return loadBooking();
    }

    public Booking loadBooking() {
        Booking b = null;
        if (booking == null) return null;
        if (booking.isApp()) {
            // Bookings managed by the provider are refreshed through the provider's handler
            try {
                b = BookingProviders.getProvider(booking.getProviderId())
                        .refreshBooking(booking);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (booking.getProductType() == ProductType.INTRACITY) {
            b = BookingLoader.fetchBookingStatus(context, booking);
        } else {
            String url = CabUrls.getBookingByIdUrl(booking.getBookingId());
            try {
                // Uses the same by-id request as BookingLoader's last branch, so both loaders read
                // the same response shape for non-app, non-INTRACITY bookings.
                String result = CacheManager.getInstance().get(String.class, url, 1);

                if (StringUtils.isNotEmpty(result)) {
                    b = BookingLoader.parseBooking(result);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

}
