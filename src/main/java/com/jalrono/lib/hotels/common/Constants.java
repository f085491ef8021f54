/*
 * Shared constants for the app: cache sizes, slider ranges, date and number formats, unit labels,
 * polling limits and search radius, some final and some reassignable at runtime.
 */
package com.jalrono.lib.hotels.common;

public class Constants {

    /**
     * Computed in int arithmetic before widening; 86400 * 1000 = 86,400,000 still fits in an int.
     */
    public static final long INTERVAL_ONE_DAY_MILLIS = 86400 * 1000; // 86400 Seconds

    // Number of files allowed in the directory cache
    public static int MAX_NO_FILES_IN_DIR_CACHE = 3 * 1000;

    // Number of files allowed in the memory cache
    public static int MAX_NO_FILES_IN_MEM_CACHE = (int) (2 / 3.0 * MAX_NO_FILES_IN_DIR_CACHE);

    public static final int SLIDER_MIN = 0;

    public static final int SLIDER_MAX = 100;

    /**
     * A pattern that always shows one decimal place, so 3.456 displays as 3.5.
     */
    public static String DISTANCE_DISPLAY_FORMAT = "###0.0";

    public static final long MAX_RECENT_SEARCHES = 20;

    public static final String SEARCH_HISTORY_DATE_DISPLAY_FORMAT = "EEE, dd MMM";

    public static final String SEARCH_DATE_DISPLAY_FORMAT = "EEE, dd MMM yy";

    public static final String API_DATE_FORMAT = "ddMMyyyy";

    public static final String SEARCH_FORM_DATE_FORMAT_VIEW = "E, d MMM yyyy";

    public static String SI_METRIC_SYS = "SI";

    public static String US_METRIC_SYS = "US";

    public static String KM_SYM = " km";

    public static String MIL_SYM = " mi";

    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Minutes in a day, 24 * 60 = 1440.
     */
    public final static int MAX_MIN_ON_TIME_SLIDER = 24 * 60;

    public static final String TIME_SEP = ":";

    public static final String DATE_FORMAT_ACTIONBAR = "dd MMM";

    public static final String JALRONO_COLOR = "#EF802A";

    public static final String TRACK_FLIGHTS_API_DATE_FORMAT = "yyyyMMdd";

    public static final String TRACK_FLIGHTS_API_DATE_HOUR_FORMAT = "yyyyMMddHHmm";

    /**
     * Dashes and T are quoted literals; Z reads a numeric zone offset such as +0000.
     */
    public static final String TRACK_FLIGHT_RESP_DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH:mm:ssZ";

    public static final Integer MIN_AUTO_COMPLTE_INPUT_LEN = 3;

    public static final Integer MAX_FLIGHT_POLL_CNT = 6;

    public static final Integer MAX_HOTEL_POLL_CNT = 6;

    public static final String FLIGHT_HISTORY_DATE_FORMAT = "dd MMM yy";

    public static final double NEAR_ME_RESTAURANTS_RADIUS_IN_KM = 5;

    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

}
