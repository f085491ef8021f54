package com.jalrono.cabslib.search;

import com.jalrono.cabslib.booking.models.Booking;

/**
 * The cab providers that keep their own bookings (app bookings), read from the provider rather
 * than from the server. No such provider is built into this app, and an id asked for here is
 * refused as unknown.
 */
public final class BookingProviders {

    public interface BookingProvider {
        Booking getBooking(Booking booking);

        Booking refreshBooking(Booking booking);
    }

    public static BookingProvider getProvider(int providerId) {
        throw new IllegalArgumentException("Invalid provider id:" + providerId);
    }
}
