package com.jalrono.lib.common.flightshotels.calendar;

import java.io.Serializable;

/**
 * What a flight fare calendar hands back: the request it was opened with (its trip type as last
 * set) and the dates picked.
 */
public class FlightCalendarResponse implements Serializable
{
    private final FlightCalendarRequest flightCalendarRequest;
    private final CalendarDates calendarDates;

    public FlightCalendarResponse( FlightCalendarRequest flightCalendarRequest, CalendarDates calendarDates )
    {
        this.flightCalendarRequest = flightCalendarRequest;
        this.calendarDates = calendarDates;
    }

    public FlightCalendarRequest getFlightCalendarRequest()
    {
        return flightCalendarRequest;
    }

    public CalendarDates getCalendarDates()
    {
        return calendarDates;
    }
}
