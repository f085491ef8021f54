/*
 * Static helpers that turn times, minute counts and numbers into display text, parse "h:mm"
 * strings back to minutes, and map a rating to a drawable resource id. formatDuration and
 * parseDurationMinutes both work in whole minutes.
 */
package com.jalrono.lib.bus.common.util;

import com.jalrono.lib.bus.AppResources;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BusFormatUtils {

    public static String formatTime(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone, with a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static boolean isBlank(String s) {
        // Null, empty and whitespace-only strings all count as blank.
        if ((s == null) || (s.length() == 0)) {
            return true;
        }
        final int l = s.length();
        for (int i = 0; i < l; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: 1565 minutes gives 1565 % 60 = 5, (1565 / 60) % 24 = 26 % 24 = 2, and 1565 / 1440 =
     * 1, which yields "1 day 2 hours 5 minutes". Zero or negative input yields "", because no part
     * is above 0.
     */
    public static String formatDuration(int minutes) {
        int minutesPart = minutes % 60;
        int hoursPart = (minutes / 60) % 24;
        int daysPart = minutes / (24 * 60);

        StringBuilder sb = new StringBuilder(64);
        if (daysPart > 0) {
            sb.append(daysPart);
            if (daysPart == 1) {
                sb.append(" day");
            } else {
                sb.append(" days");
            }
        }
        if (hoursPart > 0) {
            if (daysPart > 0) {
                sb.append(" ");
            }
            sb.append(hoursPart);
            if (hoursPart == 1) {
                sb.append(" hour");
            } else {
                sb.append(" hours");
            }
        }
        if (minutesPart > 0) {
            if (daysPart > 0 || hoursPart > 0) {
                sb.append(" ");
            }
            sb.append(minutesPart);
            if (minutesPart == 1) {
                sb.append(" minute");
            } else {
                sb.append(" minutes");
            }
        }

        return sb.toString();
    }

    /**
     * "1:30" gives 90. Blank text, "90" and "1:30:00" give 0, since only exactly two parts are
     * parsed. A non-numeric part throws NumberFormatException.
     */
    public static int parseDurationMinutes(String s) {
        if (!isBlank(s)) {
            String[] parts = s.split(":");
            if (parts.length == 2) {
                return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            }
        }
        return 0;
    }

    public static String formatWholeNumber(double d) {
        // The pattern allows no fraction digits and uses DecimalFormat's default HALF_EVEN
        // rounding, so 2.5 becomes "2" and 3.5 becomes "4".
        return new DecimalFormat("###").format(d);
    }

    public static int getRatingResId(Double rating) {
        int ratingResId;
        // The comparisons are strict, so 4.0 maps to good and 1.0 to terrible. NaN fails every
        // test and maps to terrible. A null rating throws when it is unboxed.
        if (rating.doubleValue() > 4) {
            ratingResId = AppResources.RatingRes.user_rating_great;
        } else if (rating.doubleValue() > 3) {
            ratingResId = AppResources.RatingRes.user_rating_good;
        } else if (rating.doubleValue() > 2) {
            ratingResId = AppResources.RatingRes.user_rating_okay;
        } else if (rating.doubleValue() > 1) {
            ratingResId = AppResources.RatingRes.user_rating_poor;
        } else {
            ratingResId = AppResources.RatingRes.user_rating_terrible;
        }
        return ratingResId;
    }
}
