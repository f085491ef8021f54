package com.jalrono.cabslib.search;

import android.content.Context;

import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CancelCabRequest;
import com.jalrono.cabslib.booking.models.CancelCabResponse;

/**
 * The cab providers that book and cancel from the phone, through the provider's own app (bookings
 * marked as app bookings). No such provider is built into this app: bookings go through the
 * server, and an id asked for here is refused as unknown.
 */
public final class CabProviderFactory {

    public interface CabBookingProvider {
        Booking bookCab(BookCabRequest request, Context context);

        CancelCabResponse cancelBooking(CancelCabRequest request, Context context);
    }

    public static CabBookingProvider getProvider(int providerId) {
        throw new IllegalArgumentException("Invalid provider id:" + providerId);
    }
}
