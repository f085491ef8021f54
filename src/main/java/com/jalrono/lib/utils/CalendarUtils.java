package com.jalrono.lib.utils;

import java.util.Calendar;

/**
 * Calendars for the date pickers and search forms.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /** A calendar set to this moment, in the device's time zone. */
    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /** The stay a hotel search offers by default: in today... */
    public static Calendar getDefaultCheckIn() {
        return getCurrentCalendar();
    }

    /** ...and out tomorrow. */
    public static Calendar getDefaultCheckOut() {
        Calendar checkOut = getDefaultCheckIn();
        checkOut.add(Calendar.DAY_OF_MONTH, 1);
        return checkOut;
    }
}
