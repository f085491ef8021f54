package com.jalrono.lib.hotels.searchform.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class CalendarEventsResponse implements Serializable {

    private List<CalendarEvent> calendarEvents = new ArrayList<>();
    private LinkedHashMap<Date, List<CalendarEvent>> dateToCalendarEvents;

    public List<CalendarEvent> getCalendarEvents() {
        return calendarEvents;
    }

    public void setCalendarEvents(List<CalendarEvent> calendarEvents) {
        this.calendarEvents = calendarEvents;
    }

    public LinkedHashMap<Date, List<CalendarEvent>> getDateToCalendarEvents() {
        return dateToCalendarEvents;
    }

    public void setDateToCalendarEvents(LinkedHashMap<Date, List<CalendarEvent>> dateToCalendarEvents) {
        this.dateToCalendarEvents = dateToCalendarEvents;
    }
}
