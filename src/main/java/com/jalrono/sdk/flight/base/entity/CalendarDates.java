package com.jalrono.sdk.flight.base.entity;

import com.jalrono.sdk.flight.base.common.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Entity class holding start date, end date, depart and return dates of the calendar.
 */
public class CalendarDates implements Serializable {
    /**
     * The earliest date selectable in the calendar for depart.
     */
    private Date startDate;

    /**
     * The latest date selectable in the calendar for return.
     */
    private Date endDate;

    /**
     * Depart date selected in the calendar.
     */
    private Date departDate;

    /**
     * Return date selected in the calendar.
     */
    private Date returnDate;

    /**
     * The parameter order is start, end, depart, return, which differs from the field order.
     * Nothing checks that start ≤ depart ≤ return ≤ end.
     */
    public CalendarDates(Date startDate, Date endDate, Date departDate, Date returnDate) {
        this.startDate = startDate;
        this.departDate = departDate;
        this.returnDate = returnDate;
        this.endDate = endDate;
    }

    /**
     * The selectable range runs from the current date to one year later.
     */
    public CalendarDates(Date departDate, Date returnDate) {
        this(DateUtils.now(), getDefaultEndDate(), departDate, returnDate);
    }

    /**
     * Computed at each call. Calendar.add clamps the day when the target month is shorter, so a
     * start on a leap day ends on the last day of February.
     */
    public static Date getDefaultEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.now());
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getDepartDate() {
        return departDate;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
