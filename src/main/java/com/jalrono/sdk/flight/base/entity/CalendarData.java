package com.jalrono.sdk.flight.base.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The upcoming calendar events (holidays), as a list and grouped by date.
 */
public class CalendarData {

    private List<CalendarEvent> events;
    private LinkedHashMap<Date, List<CalendarEvent>> eventsByDate;

    public List<CalendarEvent> getEvents() {
        return events;
    }

    public void setEvents(List<CalendarEvent> events) {
        this.events = events;
    }

    public LinkedHashMap<Date, List<CalendarEvent>> getEventsByDate() {
        return eventsByDate;
    }

    public void setEventsByDate(LinkedHashMap<Date, List<CalendarEvent>> eventsByDate) {
        this.eventsByDate = eventsByDate;
    }
}
