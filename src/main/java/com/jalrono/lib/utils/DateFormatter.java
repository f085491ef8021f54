package com.jalrono.lib.utils;

import java.util.Date;

/**
 * Formats and parses dates with a pattern (see {@link DateUtils}, which does the work).
 */
public final class DateFormatter {

    private static final String DEFAULT_PATTERN = "dd-MM-yyyy HH:mm";

    private DateFormatter() {
    }

    public static String format(Date date, String pattern) {
        return DateUtils.formatDate(date, pattern);
    }

    public static String format(long millis) {
        return DateUtils.formatDate(new Date(millis), DEFAULT_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        return DateUtils.formatDate(date, pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return DateUtils.formatDate(date, pattern);
    }

    /** Null for an empty or unparseable value. */
    public static Date parse(String pattern, String value) {
        return DateUtils.parseDateOrNull(pattern, value);
    }

    public static Date parseDate(String pattern, String value) {
        return DateUtils.parseDateOrNull(pattern, value);
    }

    public static Date stringToDate(String pattern, String value) {
        return DateUtils.parseDateOrNull(pattern, value);
    }

    public static Date add(Date date, int field, int amount) {
        return DateUtils.addField(date, field, amount);
    }

    public static Date addToDate(Date date, int field, int amount) {
        return DateUtils.addField(date, field, amount);
    }

    public static Date getCurrentDate() {
        return DateUtils.now();
    }

    public static Date now() {
        return DateUtils.now();
    }

    /** A stay can start today at the earliest. */
    public static Date getMinCheckInDate() {
        return DateUtils.getStartOfToday();
    }

    public static Date getMinCheckOutDate() {
        return DateUtils.getStartOfTomorrow();
    }
}
