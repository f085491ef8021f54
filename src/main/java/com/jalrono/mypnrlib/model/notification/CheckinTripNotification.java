package com.jalrono.mypnrlib.model.notification;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;

/**
 * Tells that web check-in of a flight has opened or is about to close. The gaps are seconds before
 * the scheduled departure.
 */
public class CheckinTripNotification extends TripNotification<FlightItinerary> {

    public static final long FLIGHT_CHECKIN_GAP = 48 * 60 * 60;
    public static final long FLIGHT_CHECKIN_GAP_MIN = 24 * 60 * 60;
    public static final long FLIGHT_CHECKIN_CLOSE_GAP = 4 * 60 * 60;
    public static final long FLIGHT_CHECKIN_CLOSE_GAP_MIN = 2 * 60 * 60;

    @Override
    protected String getTitle() {
        return segment.getAirlineName() + " " + segment.getFlightNumber();
    }

    @Override
    protected String getText() {
        return context.getString(type == TripNotificationEnum.CHECKIN_OPEN_FLIGHT
                ? R.string.pnr_notification_checkin_open : R.string.pnr_notification_checkin_close,
                segment.getDepartAirportCode(), segment.getArriveAirportCode());
    }
}
