package com.jalrono.mypnrlib.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.flight.BookingStatus;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightStatus;

/**
 * Status colours and texts of flight trips, the share link of a trip and the native train booking
 * switch.
 */
public class MyPNRLibUtils {

    /** The booking's own status, else the worst status among its passengers (confirmed when all are). */
    public static BookingStatus getBookingStatus(FlightItinerary itinerary) {
        if (itinerary.getBookingStatus() != null) {
            return itinerary.getBookingStatus();
        }
        BookingStatus status = BookingStatus.CONFIRMED;
        for (FlightPax pax : itinerary.getPassengers()) {
            if (pax.getBookingStatus() != null && pax.getBookingStatus().ordinal() > status.ordinal()) {
                status = pax.getBookingStatus();
            }
        }
        return status;
    }

    public static int getBookingStatusColor(Context context, BookingStatus status) {
        switch (status) {
            case CONFIRMED:
                return ContextCompat.getColor(context, R.color.confirmation_color);
            case PARTIALLY_CONFIRMED:
            case PENDING:
                return ContextCompat.getColor(context, R.color.wait_color);
            default:
                return ContextCompat.getColor(context, R.color.cancel_color);
        }
    }

    public static String getFlightItineraryStatusText(FlightItinerary itinerary) {
        switch (getBookingStatus(itinerary)) {
            case CONFIRMED:
                return "Confirmed";
            case PARTIALLY_CONFIRMED:
                return "Partially Confirmed";
            case PENDING:
                return "Pending";
            case FAILED:
                return "Failed";
            case REFUNDED:
                return "Refunded";
            default:
                return "Cancelled";
        }
    }

    /** Red for cancelled or diverted flights, amber when delayed, green otherwise. */
    public static int getFlightStatusColor(Context context, FlightStatus status, boolean departureDelayed,
                                           boolean arrivalDelayed) {
        if (status == FlightStatus.CANCELLED || status == FlightStatus.DIVERTED || status == FlightStatus.REDIRECTED) {
            return ContextCompat.getColor(context, R.color.cancel_color);
        }
        if (departureDelayed || arrivalDelayed) {
            return ContextCompat.getColor(context, R.color.wait_color);
        }
        return ContextCompat.getColor(context, R.color.green_on_time);
    }

    public static String getTrainTripShareUrl(String pnr) {
        return NetworkUtils.getBaseUrl() + "/trip/share?link_type=train_trip_share&pnr=" + pnr;
    }

    public static boolean isTrainNativeBookingEnabled() {
        return AppConfig.getBoolean("trainNativeBookingEnabled", false);
    }
}
