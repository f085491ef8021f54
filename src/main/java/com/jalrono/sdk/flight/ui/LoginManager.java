package com.jalrono.sdk.flight.ui;

import android.app.Activity;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;

/**
 * The flight SDK's sign-in state, and the host's listeners for chosen fares and cancelled trips.
 */
public final class LoginManager {

    /** Told of each fare the user goes on to book or open. */
    public interface BookingListener {
        void onFareSelected(Activity activity, FlightSearchRequest searchRequest, IFlightFare fare);
    }

    /** Told of each trip the user cancels. */
    public interface TripListener {
        void onTripCancelled(Activity activity, Itinerary itinerary);
    }

    private static final LoginManager INSTANCE = new LoginManager();

    private BookingListener bookingListener;
    private TripListener tripListener;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Signed in when the SDK holds a token for its current host. */
    public boolean isLoggedIn() {
        return FlightSdk.getInstance() != null && FlightSdk.getInstance().isLoggedIn();
    }

    public boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    public void onUserLoggedOut(Activity activity) {
        if (FlightSdk.getInstance() != null) {
            FlightSdk.getInstance().logout(activity);
        }
    }

    public BookingListener getBookingListener() {
        return bookingListener;
    }

    public void setBookingListener(BookingListener bookingListener) {
        this.bookingListener = bookingListener;
    }

    public TripListener getTripListener() {
        return tripListener;
    }

    public void setTripListener(TripListener tripListener) {
        this.tripListener = tripListener;
    }
}
