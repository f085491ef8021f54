package modules.apps.lib.time;

import com.jalrono.lib.utils.DateUtils;

import java.util.Date;

/**
 * Dates and durations as the booking screens show them.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    public static String formatDate(Date date, String pattern) {
        return DateUtils.formatDate(date, pattern);
    }

    /** Minutes as hours and minutes: 330 gives "5h 30m". */
    public static String formatDuration(int minutes) {
        return minutes / 60 + "h " + minutes % 60 + "m";
    }
}
