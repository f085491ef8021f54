package com.jalrono.lib.utils;

import java.util.Calendar;

/**
 * The clock that the app's dates are taken from, and the stay it offers by default: in today,
 * out tomorrow.
 */
public final class ServerClock {

    private ServerClock() {
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getDefaultCheckIn() {
        return getCurrentCalendar();
    }

    public static Calendar getDefaultCheckOut() {
        Calendar checkOut = getDefaultCheckIn();
        checkOut.add(Calendar.DAY_OF_MONTH, 1);
        return checkOut;
    }
}
