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
}
