/*
 * Date and time helpers built on java.util Calendar and SimpleDateFormat. Most work in the
 * device's default time zone; only parseDate, parseDateStrict and the three-argument formatDate
 * take a zone. Each call makes its own formatter or Calendar, so none is shared between calls.
 * Checks against now read the clock at call time and measure the difference in whole seconds,
 * truncated toward zero. Many public methods simply forward to formatDate, parseDateOrNull or
 * addField.
 */
package com.jalrono.lib.utils;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    public static long MILLIS_PER_SECOND = 1000L;
    public static long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
    public static long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    public static long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    public static int SECONDS_PER_DAY = 24 * 60 * 60;
    /**
     * Thirty days of seconds: 2,592,000.
     */
    public static int SECONDS_PER_MONTH = 30 * SECONDS_PER_DAY;

    public static final Date EPOCH;
    public static final long EPOCH_MILLIS;
    static {
        final Calendar calendar = Calendar.getInstance();
        // clear() unsets every field, so getTime() yields midnight on 1 January 1970 in the
        // default time zone; EPOCH_MILLIS is therefore minus the zone's offset, e.g. -19,800,000
        // at UTC+5:30.
        calendar.clear();
        EPOCH = calendar.getTime();
        EPOCH_MILLIS = EPOCH.getTime();
    }

    public static Date now() {
        return new Date();
    }

    public static Date parseDate(String dateString, String dateFormat, String timeZone) {
        DateFormat parser = new SimpleDateFormat(dateFormat);
        // An unknown zone id makes TimeZone fall back to GMT.
        parser.setTimeZone(TimeZone.getTimeZone(timeZone));

        Date date = null;
        try {
            date = parser.parse(dateString);
        } catch (ParseException e) {
            // Text that does not parse yields the current time rather than null or an error, so
            // callers cannot tell a failure from a real date.
            date = now();
        }
        return date;
    }

    /**
     * Parses the date assuming the given <code>dateFormat</code> and the given
     * <code>timeZone</code> and throws a parse exception.
     */
    public static Date parseDateStrict(String dateString, String dateFormat, String timeZone) throws ParseException {
        DateFormat parser = new SimpleDateFormat(dateFormat);
        parser.setTimeZone(TimeZone.getTimeZone(timeZone));
        return parser.parse(dateString);
    }

    public static String formatDate(Date dt, String format, String timeZone) {
        DateFormat formatter = new SimpleDateFormat(format);
        // Without a zone the formatter keeps the default time zone.
        if (StringUtils.isNotEmpty(timeZone)) {
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return formatter.format(dt);
    }

    public static Date getStartOfToday() {
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTime();
    }

    public static boolean isToday(Date date) {
        // Compares day, month and year strings in the default zone; a null date formats to null
        // and so gives false.
        return DateUtils.formatDate(DateUtils.getStartOfToday(), "ddMMyyyy").equals(
                DateUtils.formatDate(date, "ddMMyyyy"));
    }

    public static boolean isTomorrow(Date date) {
        return DateUtils.formatDate(DateUtils.getStartOfTomorrow(), "ddMMyyyy").equals(
                DateUtils.formatDate(date, "ddMMyyyy"));
    }

    public static boolean isBeforeToday(Date date) {
        return date.before(DateUtils.getStartOfToday());
    }

    public static Date getStartOfTomorrow() {
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        // A lenient Calendar rolls the extra day over, so on 31 January this becomes 1 February
        // 00:00:00.000.
        start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTime();
    }

    public static boolean isOlderThan(Date date, long durationInSeconds) {
        Calendar now = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        due.setTime(date);
        // Whole seconds elapsed since date; true only when strictly more than durationInSeconds,
        // and a future date gives a negative difference.
        long differenceInSeconds = (now.getTimeInMillis() - due.getTimeInMillis()) / 1000L;
        return differenceInSeconds > durationInSeconds;
    }

    public static boolean isFutureBy(Date date, long duration) {
        Calendar now = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        due.setTime(date);
        // duration is in seconds, like isOlderThan but measured forward from now.
        long differenceSeconds = (due.getTimeInMillis() - now.getTimeInMillis()) / 1000L;
        return differenceSeconds > duration;
    }

    public static boolean isWithinWindow(Date date, long futureDuration, long pastDuration) {
        Calendar now = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        due.setTime(date);

        // Positive means the date is ahead of now, so a past date needs a negative pastDuration:
        // with pastDuration -3600 and futureDuration 7200, a date from under an hour ago to under
        // two hours ahead passes; both bounds are strict.
        long differenceSeconds = (due.getTimeInMillis() - now.getTimeInMillis()) / 1000L;
        return differenceSeconds > pastDuration && differenceSeconds < futureDuration;
    }

    public static boolean isWithinSeconds(Date date, long duration) {
        Calendar now = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        due.setTime(date);

        // The difference is truncated before the check, so a date under one second from now gives
        // 0 and returns false.
        long differenceSeconds = Math.abs((due.getTimeInMillis() - now.getTimeInMillis()) / 1000L);
        return differenceSeconds > 0 && differenceSeconds < duration;
    }

    public static boolean isTimeBetween(String start, String end) {
        try {
            Calendar now = Calendar.getInstance();
            Date currentTime = now.getTime();

            // Only the time of day is parsed, landing on 1 January 1970; copyDate then moves it to
            // today's date.
            Date startTime = new SimpleDateFormat("HH:mm:ss").parse(start);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startTime);
            copyDate(now, startCalendar);

            Date endTime = new SimpleDateFormat("HH:mm:ss").parse(end);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endTime);
            copyDate(now, endCalendar);

            // An end earlier than start marks a window over midnight, so end moves to the next
            // day: 22:00:00 to 06:00:00 checked at 23:00 today is inside. Both bounds are
            // exclusive, and unparsable text returns false.
            if (endCalendar.before(startCalendar)) {
                endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (currentTime.after(startCalendar.getTime()) && currentTime.before(endCalendar.getTime())) {
                return true;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static String getDayOfMonth(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        return instance.get(Calendar.DAY_OF_MONTH) + "";
    }


    public static String getMonth(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Calendar.MONTH counts from 0, so January becomes "1"; day and month carry no leading
        // zero.
        return String.valueOf(instance.get(Calendar.MONTH) + 1);
    }

    public static String getYear(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        return instance.get(Calendar.YEAR) + "";
    }

    public static void copyTimeOfDay(Date dateWithTime, Date destinationDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(dateWithTime);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(destinationDate);

        copyTime(fromCalendar, toCalendar);
        // Writes back into the caller's Date, which is changed in place; its milliseconds are kept
        // because copyTime sets only hour, minute and second.
        destinationDate.setTime(toCalendar.getTime().getTime());
    }

    public static Date withYear(Date date, int year) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.YEAR, year);
        return c.getTime();
    }

    public static void copyTime(Calendar fromCalendar, Calendar toCalendar) {
        toCalendar.set(Calendar.HOUR_OF_DAY, fromCalendar.get(Calendar.HOUR_OF_DAY));
        toCalendar.set(Calendar.MINUTE, fromCalendar.get(Calendar.MINUTE));
        toCalendar.set(Calendar.SECOND, fromCalendar.get(Calendar.SECOND));
    }

    public static void copyDate(Calendar fromCalendar, Calendar toCalendar) {
        // Copies day, month and year only; era and time of day stay as they were. Calendar
        // resolves set() fields together on the next read, so the order of these calls does not
        // change the result.
        toCalendar.set(Calendar.DAY_OF_MONTH, fromCalendar.get(Calendar.DAY_OF_MONTH));
        toCalendar.set(Calendar.MONTH, fromCalendar.get(Calendar.MONTH));
        toCalendar.set(Calendar.YEAR, fromCalendar.get(Calendar.YEAR));
    }

    public static Date parseDateOrNull(String pattern, String value) {
        Date result = null;

        if (value == null || "".equals(value) || pattern == null || "".equals(pattern)) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // Parses in the default time zone, and a ParseException leaves result null. The
            // pattern comes first here, unlike parseDate.
            result = sdf.parse(value);
        } catch (ParseException e) {
            // Ignore
        } catch (IllegalArgumentException e) {
            // Ignore
        }

        return result;
    }

    public static String formatDate(Date date, String pattern) {
        // Formats in the default time zone; missing input gives null rather than an exception.
        if (date == null || pattern == null || "".equals(pattern)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String formatDurationBetween(Date startTime, Date endTime) {
        int minutes = getMinutesBetween(startTime, endTime);
        return formatMinutes(minutes);
    }

    public static String formatMinutes(int minutes) {
        // Splits into days, hours and minutes: 90 gives "1h 30m", 120 gives "2h", 45 gives "45m",
        // and 1500 gives hours 25 and days 1, so "1 day, 1h 0m". The day form always shows hours
        // and minutes and says "day" even for several days.
        int hours = minutes / 60;
        minutes = minutes % 60;
        int days = hours / 24;
        String formattedStr;
        if (days == 0) {
            if (hours != 0 && minutes != 0) {
                formattedStr = hours + "h " + minutes + "m";
            } else if (hours != 0) {
                formattedStr = hours + "h";
            } else {
                formattedStr = minutes + "m";
            }
        } else {
            formattedStr = days + " day, " + (hours % 24) + "h " + minutes + "m";
        }
        return formattedStr;
    }

    public static String formatMillis(long millis) {
        // Truncates to whole minutes, so 119,999 ms shows "1m".
        return formatMinutes((int) (millis / 60000));
    }

    public static int getMinutesBetween(Date startTime, Date endTime) {
        long diffInMillis = (endTime.getTime() - startTime.getTime());
        // Truncated toward zero and negative when endTime is before startTime; the long difference
        // is cast to int.
        return (int) (diffInMillis / 60000);
    }

    public static Date addField(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addHours(Date date, int hours) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c.getTime();
    }

    public static Date addMinutes(Date date, int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, minutes);
        return c.getTime();
    }

    public static int toDays(long durationInMillis) {
        // Rounds up to whole days: 0 gives 0, 1 ms gives 1, 36 hours gives 2.
        return (int) Math.ceil(durationInMillis / (float) MILLIS_PER_DAY);
    }

    public static Date getCurrentDate() {
        return now();
    }

    public static Date getYesterday() {
        // Midnight at the start of yesterday in the default zone.
        return addField(getStartOfToday(), Calendar.DATE, -1);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static String dateToString(String pattern, Date date) {
        return formatDate(date, pattern);
    }

    public static String formatDateWithPattern(String pattern, Date date) {
        return formatDate(date, pattern);
    }

    public static Date parse(String pattern, String value) {
        return parseDateOrNull(pattern, value);
    }

    public static Date stringToDate(String pattern, String value) {
        return parseDateOrNull(pattern, value);
    }

    public static Date add(Date date, int field, int amount) {
        return addField(date, field, amount);
    }

    public static Date addToDate(Date date, int field, int amount) {
        return addField(date, field, amount);
    }

    /**
     * Adds amount to whichever Calendar field is passed, exactly as addField; the field is not
     * fixed to days.
     */
    public static Date addDays(Date date, int field, int amount) {
        return addField(date, field, amount);
    }

    /** The date is less than {@code seconds} away from now, either way. */
    public static boolean withinRange(Date date, long seconds) {
        // A null date gives false instead of an error, and a date under one second away is not
        // counted.
        return date != null && isWithinSeconds(date, seconds);
    }

    public static boolean isCurrentTimeBetween(String start, String end) {
        return isTimeBetween(start, end);
    }

    /** Same era, year and day of the year in the default time zone; a null date is an error. */
    public static boolean isSameDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
