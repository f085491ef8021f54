package com.jalrono.lib.common.flightshotels.calendar;

import java.io.Serializable;
import java.util.Date;

/**
 * A day picked on a calendar: a date of the calendar, or the first day of a listed holiday (then
 * with its name).
 */
public class CalendarEvent implements Serializable
{
    private final Date date;
    private final String name;

    public CalendarEvent( Date date, String name )
    {
        this.date = date;
        this.name = name;
    }

    public Date getDate()
    {
        return date;
    }

    public String getName()
    {
        return name;
    }
}
