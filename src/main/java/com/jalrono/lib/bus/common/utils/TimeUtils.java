package com.jalrono.lib.bus.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Time of day of a date, as the bus filters read it.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The date's time of day in the default time zone.
     */
    public static Calendar toLocalTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int minutesOfDay(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }
}
