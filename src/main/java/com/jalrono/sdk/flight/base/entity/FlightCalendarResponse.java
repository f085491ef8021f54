/*
 * Pairs the request that was answered with its CalendarDates result; both are fixed by the
 * constructor and have no setters.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;

public class FlightCalendarResponse implements Serializable {

    private FlightCalendarRequest flightCalendarRequest;

    private CalendarDates calendarDates;

    /**
     * The CalendarDates argument is stored as passed, separate from any value held inside the
     * request.
     */
    public FlightCalendarResponse(FlightCalendarRequest flightCalendarRequest, CalendarDates calendarDates) {
        this.flightCalendarRequest = flightCalendarRequest;
        this.calendarDates = calendarDates;
    }

    public CalendarDates getCalendarDates() {
        return calendarDates;
    }

    public FlightCalendarRequest getFlightCalendarRequest() {
        return flightCalendarRequest;
    }

}
