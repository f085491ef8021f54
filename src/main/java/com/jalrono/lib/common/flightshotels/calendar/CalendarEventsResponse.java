package com.jalrono.lib.common.flightshotels.calendar;

import java.util.List;

/** The coming holidays listed under a calendar, as its {@link CalendarEventsFragment.Callbacks} host hears of them. */
public class CalendarEventsResponse
{
    public final List<CalendarEvent> events;

    public CalendarEventsResponse( List<CalendarEvent> events )
    {
        this.events = events;
    }
}
