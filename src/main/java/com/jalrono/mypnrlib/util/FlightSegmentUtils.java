/*
 * Defines the window in which a flight segment is tracked for delays: from FLIGHT_DELAY_GAP
 * seconds before its scheduled departure to one hour after its updated arrival.
 */
package com.jalrono.mypnrlib.util;

import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.notification.DelayTripNotification;

public class FlightSegmentUtils {

    public static final String TAG = FlightSegmentUtils.class.getSimpleName();

    public static boolean isTrackable(FlightSegment flightSegment) {
        // Both bounds are exclusive, and the current time is read separately for each comparison.
        return System.currentTimeMillis() > getTrackingStartTime(flightSegment) && System.currentTimeMillis() < getTrackingEndTime(flightSegment);
    }

    // start tracking FLIGHT_DELAY_GAP seconds before scheduled departure
    public static long getTrackingStartTime(FlightSegment flightSegment) {
        return flightSegment.getScheduledDeparture().getTime() - DelayTripNotification.FLIGHT_DELAY_GAP * 1000L;
    }

    // end tracking 1 hour after arrival
    public static long getTrackingEndTime(FlightSegment flightSegment) {
        // Uses the updated arrival, so a later arrival estimate moves the end of the window later.
        return flightSegment.getUpdatedArrive().getTime() + 1000 * 60 * 60;
    }
}
