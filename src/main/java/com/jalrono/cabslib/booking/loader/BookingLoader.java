/*
 * Fetches the current state of one booking and chooses the source by the kind of booking passed
 * in. isApp bookings go to their provider's handler from BookingProviders, INTRACITY bookings are
 * POSTed to the status URL by fetchBookingStatus, and all others are fetched by id and read by
 * parseBooking. The static helpers parseBooking, fetchBookingStatus and parseBookingResponse are
 * also called by the cache and refresh loaders. Caught failures end in a null result rather than a
 * thrown exception.
 */
package com.jalrono.cabslib.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.search.BookingProviders;
import com.jalrono.cabslib.search.CabJsonParser;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingLoader extends AsyncTaskLoader<Booking> {

    public static final String TAG = BookingLoader.class.getSimpleName();

    private Context context;
    private Booking booking;

    public BookingLoader(final Context context, final Booking booking) {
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
        // A loader built without a booking has nothing to look up and returns null at once.
        if (booking == null) return null;
        if (booking.isApp()) {
            // Bookings managed by the provider are fetched through the provider's handler
            try {
                b = BookingProviders.getProvider(booking.getProviderId())
                        .getBooking(booking);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (booking.getProductType() == ProductType.INTRACITY) {
            b = fetchBookingStatus(context, booking);
        } else {
            String url = CabUrls.getBookingByIdUrl(booking.getBookingId());
            try {
                String result = CacheManager.getInstance().get(String.class, url, 1);

                if (StringUtils.isNotEmpty(result)) {
                    b = parseBooking(result);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Expects the booking under a top-level "data" object, and returns null if that key is missing
     * or the JSON is malformed. The parser gets null as its second argument, so no earlier booking
     * is passed along.
     */
    public static Booking parseBooking(final String result) {
        Booking b = null;
        try {
            JSONObject booking = new JSONObject(result);
            if (JsonUtils.hasKey(booking, "data")) {
                b = new CabJsonParser().parseBooking(booking.getJSONObject("data"), null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Builds a JSON body that always holds bookingId and providerId, and holds accessToken, callId
     * and mobile only when they are non-empty, then POSTs it. The token is the stored one for the
     * booking's provider, so a booking whose provider has no stored token is still sent, just
     * without it.
     */
    public static Booking fetchBookingStatus(final Context context, final Booking booking) {
        String url = CabUrls.getStatusUrl();
        JSONObject json = new JSONObject();
        try {
            AccessToken at = AuthTokenManager.getInstance(context).getAccessToken(booking.getProviderId());
            if (at != null && StringUtils.isNotEmpty(at.getAccessTokenValue())) {
                json.put("accessToken", at.getAccessTokenValue());
            }
            json.put("bookingId", booking.getBookingId());
            json.put("providerId", booking.getProviderId());
            if (StringUtils.isNotEmpty(booking.getCallId())) {
                json.put("callId", booking.getCallId());
            }
            if (StringUtils.isNotEmpty(booking.getMobile())) {
                json.put("mobile", booking.getMobile());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String result = CacheManager.getInstance().get(String.class, url,
                    CacheManager.RequestType.POST, json.toString(), 1);

            if (StringUtils.isNotEmpty(result)) {
                return parseBookingResponse(result, booking);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A response with an "errors" key is rejected even if "data" is also present. Unlike
     * parseBooking, this passes the original booking to the parser together with the new data.
     */
    public static Booking parseBookingResponse(final String result, final Booking booking) {
        Booking b = null;
        try {
            JSONObject json = new JSONObject(result);
            if (!JsonUtils.hasKey(json, "errors") && JsonUtils.hasKey(json, "data")) {
                JSONObject data = json.getJSONObject("data");
                b = new CabJsonParser().parseBooking(data, booking);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

}
