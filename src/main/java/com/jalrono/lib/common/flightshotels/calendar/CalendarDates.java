package com.jalrono.lib.common.flightshotels.calendar;

import java.io.Serializable;
import java.util.Date;

/**
 * The dates of a calendar screen: the first and last selectable days and the picked departure and
 * return (the return stays unused on a one-way search).
 */
public class CalendarDates implements Serializable
{
    private final Date minDate;
    private final Date maxDate;
    private final Date departDate;
    private final Date returnDate;

    public CalendarDates( Date minDate, Date maxDate, Date departDate, Date returnDate )
    {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.departDate = departDate;
        this.returnDate = returnDate;
    }

    public Date getMinDate()
    {
        return minDate;
    }

    public Date getMaxDate()
    {
        return maxDate;
    }

    public Date getDepartDate()
    {
        return departDate;
    }

    public Date getReturnDate()
    {
        return returnDate;
    }
}
