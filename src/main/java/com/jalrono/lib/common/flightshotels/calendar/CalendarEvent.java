package com.jalrono.lib.common.flightshotels.calendar;

import java.io.Serializable;
import java.util.Date;

/**
 * A day picked on a calendar: a date of the calendar, or a listed holiday (then with its name and
 * its last day).
 */
public class CalendarEvent implements Serializable
{
    public final Date startDate;
    public final Date endDate;
    public final String name;

    public CalendarEvent( Date startDate, Date endDate, String name )
    {
        this.startDate = startDate;
        this.endDate = endDate;
        this.name = name;
    }

    public Date getDate()
    {
        return startDate;
    }

    public String getName()
    {
        return name;
    }
}
