package com.jalrono.train.ixitrain.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.widget.Toast;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Train;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for the application.
 *
 */
public final class AppUtils {

    /**
     * These are plain longs and ints, not constants, so every derived value below is fixed once at
     * class load; a day is 86,400,000 ms.
     */
    public static long millisPerSecond = 1000;
    public static long millisPerMinute = 60 * millisPerSecond;
    public static long millisPerHour = 60 * millisPerMinute;
    public static long millisPerDay = 24 * millisPerHour;
    /**
     * 86,400,000 ms / 1000 = 86,400 seconds.
     */
    public static int secondsPerDay = (int) (millisPerDay / 1000);

    private static String TAG = "Utils";

    private static final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Parses a date String into a Java Date.
     *
     * @param format format according to which the date passed is to be parsed
     * @param dateStr date in String
     * @return the Date parsed from the string
     */
    public static Date parseDate(String format, String dateStr) {
        // Callers get null both for missing input and for text that fails to parse, so null checks
        // are required.
        Date date = null;

        if (dateStr == null || "".equals(dateStr) || format == null || "".equals(format)) {
            return date;
        }

        // A new formatter is created on every call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // Parsing starts at the beginning of the text and may stop before its end, so trailing
            // characters after a valid date do not cause failure.
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
        } catch (IllegalArgumentException e) {
        }

        return date;
    }

    /**
     * Formats a Java date object into a String according to the specified format.
     *
     * @param date the Date object to be formatted
     * @param format the format according to which the date is to be formatted
     * @return the formatted string
     */
    public static String formatDate(Date date, String format) {
        // A null date, or a null or empty format, gives null rather than an exception.
        String dateStr = null;
        if (date != null && format != null && !"".equals(format)) {
            dateStr = new SimpleDateFormat(format).format(date);
        }
        return dateStr;
    }

    /**
     * Calculates difference between the two dates in given scale
     *
     * @param date1 first date
     * @param date2 second date
     * @param scale a constant from Calendar class eg. Calendar.HOUR
     * @return difference between the two dates in given scale
     */
    public static long getTimeDifference(Date date1, Date date2, int scale) {
        // Positive when date1 is after date2. Each division truncates toward zero, so a 90-minute
        // gap is 1 for Calendar.HOUR and -1 when the dates are swapped.
        long diffMillis = date1.getTime() - date2.getTime();
        switch (scale) {
            case Calendar.DAY_OF_YEAR:
            case Calendar.DATE:
                // A day is a fixed 24 hours here, so a daylight-saving change is not reflected.
                diffMillis /= millisPerDay;
                break;
            // Only Calendar.HOUR is accepted; Calendar.HOUR_OF_DAY falls to the default and
            // throws.
            case Calendar.HOUR:
                diffMillis /= millisPerHour;
                break;
            case Calendar.MINUTE:
                diffMillis /= millisPerMinute;
                break;
            case Calendar.SECOND:
                diffMillis /= millisPerSecond;
                break;
            case Calendar.MILLISECOND:
                break;
            default:
                throw new IllegalArgumentException("invalid scale specified");
        }
        return diffMillis;
    }

    /**
     * Returns Date object representing start of day of the current date.
     */
    public static Date getStartOfToday() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        // set() leaves the millisecond field from the current time, so it is cleared on the next
        // line; without that, the result lies up to 999 ms after midnight.
        cal.set(year, month, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Formats a date object in {@code HH:mm} format.
     *
     * @param date the date object to be formatted
     * @return date formatted in {@code HH:mm} format
     */
    public static String formatTime24(Date date) {
        String timeStr;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        timeStr = dateFormat.format(date);
        return timeStr;
    }

    /**
     * Formats a date object in {@code HH:mm a} format.
     *
     * @param date the date object to be formatted
     * @return date formatted in {@code HH:mm a} format
     */
    public static String formatTimeWithAmPm(Date date) {
        String timeWithAmPm;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm a");
        timeWithAmPm = dateFormat.format(date);
        return timeWithAmPm;
    }

    /**
     * Adds a given duration to a date.
     *
     * @param date a date object to which a duration is to be added
     * @param day number of days to be added to the {@code date}
     * @param month number of months to be added to the {@code date}
     * @param year number of years to be added to the {@code date}
     * @param hour number of hours to be added to the {@code date}
     * @param minute number of minutes to be added to the {@code date}
     * @param second number of seconds to be added to the {@code date}
     * @return date to which the duration has been added
     */
    public static Date addDuration(Date date, int day, int month, int year, int hour, int minute,
            int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The order of these adds matters at month ends. In a non-leap year, Jan 30 plus 1 day and
        // 1 month gives Feb 28, while adding the month first gives Mar 1.
        calendar.add(Calendar.DATE, day);
        calendar.add(Calendar.MONTH, month);
        calendar.add(Calendar.YEAR, year);
        calendar.add(Calendar.HOUR, hour);
        calendar.add(Calendar.MINUTE, minute);
        calendar.add(Calendar.SECOND, second);

        return calendar.getTime();
    }

    /**
     * Adds a specific number of an attribute to a date.
     *
     * @param date a date object to which duration is to be specified
     * @param attr an int-valued temporal field (Calendar.DATE, Calendar.MONTH, Calendar.YEAR etc.)
     * @param amount the amount of date or time to be added
     */
    public static Date addToDate(Date date, int attr, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(attr, amount);
        return cal.getTime();
    }

    /**
     * Joins strings with specified separator.
     *
     * @param textList a List object whose string representations are to be joined
     * @param separator a String object to be used as delimiter
     */
    public static String joinWithSeparator(List<String> textList, String separator) {
        String joined = null;
        // An empty list gives "", and a null list throws.
        if (textList.isEmpty()) {
            joined = "";
        } else {
            // Each element is prefixed with the separator, and the leading one is removed
            // afterwards. Example: ["a", "b"] with "," builds ",a,b" and returns "a,b".
            StringBuilder sb = new StringBuilder();
            for (String s : textList) {
                sb.append(separator).append(s);
            }
            joined = sb.delete(0, separator.length()).toString();
        }

        return joined;
    }

    /**
     * Returns the lower 32 bits of the current time in milliseconds.
     */
    public static int getCurrentTimeStamp() {
        // The int cast keeps only the low 32 bits, so the value can be negative and repeats about
        // every 49.7 days (2^32 ms).
        return (int) (System.currentTimeMillis() & 0xffffffff);
    }

    /**
     * Show error banner at the top of screen.
     *
     * @param context the activity showing the banner
     * @param message text to be shown
     * @param duration in seconds
     * @param bgColor color resource for the banner background
     */
    public static void showErrorBanner(Context context, final String message, final int duration,
            final int bgColor) {

        try {
            // A context that is not an Activity fails this cast, and the exception is swallowed,
            // so no banner appears.
            final Activity activity = (Activity) context;
            final TextView errorMsg = (TextView) activity.findViewById(R.id.errorMsg);

            if (errorMsg != null) {
                // The wait runs on a separate thread so the UI thread is never blocked. Both view
                // changes are posted back to it, because views may only be touched there.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // show the banner
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                errorMsg.setText(message);
                                errorMsg.setBackgroundColor(activity.getResources().getColor(
                                        bgColor));
                                errorMsg.setTextColor(Color.WHITE);
                                errorMsg.setVisibility(View.VISIBLE);
                                errorMsg.setTypeface(getDefaultTypeface(activity));
                            }
                        });

                        // wait for the duration
                        try {
                            // duration is in seconds; 3 becomes a 3000 ms wait.
                            Thread.sleep(duration * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // hide the error banner
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                errorMsg.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                thread.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks whether the network connection is available or not. If not, displays appropriate
     * error. Must be called from the calling activity.
     *
     * @param context the calling activity
     * @param showErrorMsg whether to show the error banner when there is no network
     * @return whether network is available or not
     */
    public static boolean isNetworkConnected(Context context, boolean showErrorMsg) {

        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = null;
        networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && !networkInfo.isConnected()) {
            networkInfo = null;
        }

        // With no connected network and showErrorMsg set, a red banner is shown for 3 seconds. The
        // result does not depend on showErrorMsg.
        if (networkInfo == null && showErrorMsg) {
            showErrorBanner(context,
                    "Network connection failed. Please check your settings.",
                    3,
                    R.color.red);
        }

        return (networkInfo != null);
    }

    /**
     * Checks if the passed date is before today or not.
     *
     * @param date to be checked with today
     */
    public static boolean isBeforeToday(Date date) {
        // Any time today, including midnight, is not "before today".
        Date todayStart = getStartOfToday();
        return date.before(todayStart);
    }

    /**
     * Checks if the passed date is between the two specified dates.
     *
     * @param from start date of range or null for no start date
     * @param to end date of range or null for no end date
     * @param date a Date object to be checked whether it lies within the range from and to
     */
    public static boolean isWithinRange(Date from, Date to, Date date) {
        long time = date.getTime();
        // Both bounds are inclusive, and a null bound leaves that side open.
        return ((from == null || time >= from.getTime()) &&
                (to == null || time <= to.getTime()));
    }

    /**
     * Returns day of the week for the given date.
     *
     * @param date a Date object whose week day is to be printed
     */
    public static String getShortWeekday(Date date) {
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexing of this
        // array; index 0 is not used.
        return shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * Rotates a character array's elements towards right "n" times.
     *
     * @param array a character array to be rotated
     * @param n number of times to be rotated
     */
    public static String rotateChars(char[] array, int n) {
        // Each pass moves the last character to the front, and the passed array itself is
        // modified. Example: "abcd" with n = 1 gives "dabc". n <= 0 returns the text unchanged,
        // and an empty array with n > 0 throws.
        for (int i = 0; i < n; i++) {
            char last = array[array.length - 1];
            for (int j = array.length - 1; j >= 0; j--) {
                array[j] = j == 0 ? last : array[(j - 1 + array.length) % array.length];
            }
        }

        return new String(array);
    }

    /**
     * Shifts every member of the collection according to the given shift value. The collection
     * should containg a set of days of week.
     *
     * @param daysOfWeek list of days to be shifted time-wise. A week will be used for the days of
     *            week
     * @param shiftBy value by which each day will be shifted, i.e. A wil be replaced with A+shiftBy.
     * @return the shifted collection
     */
    public static List<String> shiftWeekDays(List<String> daysOfWeek, int shiftBy) {
        try {
            List<String> daysOfWeekList = Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu",
                    "Fri", "Sat");

            Map<String, String> daysOfWeekMap = new HashMap<String, String>();
            for (int i = 0; i < daysOfWeekList.size(); i++) {
                // Each day maps to the day shiftBy places later, modulo 7; "Sat" with shift 1 maps
                // to "Sun". A negative shift can make the index negative; the exception is caught
                // below, and the input list is returned unchanged.
                daysOfWeekMap.put(daysOfWeekList.get(i), daysOfWeekList.get((i + shiftBy) % 7));
            }

            List<String> shiftedDaysOfWeek = new ArrayList<String>();
            if (daysOfWeek != null) {
                for (String dayOfWeek : daysOfWeek) {
                    // A name not in the map, or one spelled with different case, becomes null in
                    // the result.
                    shiftedDaysOfWeek.add(daysOfWeekMap.get(dayOfWeek));
                }
            }

            // A null input list yields an empty list here.
            daysOfWeek = shiftedDaysOfWeek;
        } catch (Exception e) {

        }

        return daysOfWeek;
    }

    /**
     * Creates an ArrayList of String representing names of weekdays that are set in the parameter
     * {@code daysOfWeekMask}.
     *
     * @param daysOfWeekMask Mask representing running days of week, starting with Monday.
     * @return List of day names.
     */
    public static List<String> parseDaysOfWeekMask(String daysOfWeekMask) {
        // Mask positions run from Monday (0) to Sunday (6), but the result is ordered Sunday
        // first. Any character other than '0' counts as a running day. Example: "1000001" gives
        // [Sun, Mon]. A mask shorter than 7 characters throws.
        List<String> daysAvl = new ArrayList<String>();

        if (daysOfWeekMask.charAt(6) != '0') {
            daysAvl.add("Sun");
        }

        if (daysOfWeekMask.charAt(0) != '0') {
            daysAvl.add("Mon");
        }

        if (daysOfWeekMask.charAt(1) != '0') {
            daysAvl.add("Tue");
        }

        if (daysOfWeekMask.charAt(2) != '0') {
            daysAvl.add("Wed");
        }

        if (daysOfWeekMask.charAt(3) != '0') {
            daysAvl.add("Thu");
        }

        if (daysOfWeekMask.charAt(4) != '0') {
            daysAvl.add("Fri");
        }

        if (daysOfWeekMask.charAt(5) != '0') {
            daysAvl.add("Sat");
        }

        return daysAvl;
    }

    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into
     *            pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.density);
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative values.
        // Example: 3 dp at density 1.5 is 4.5 px, which becomes 5.
        return (int) (px + 0.5f);
    }

    /**
     * Returns boolean if the passed date is today or not.
     *
     * @param date date to be checked with today
     * @return true if passed date is today else false
     */
    public static boolean isToday(Date date) {
        // Comparing day-month-year strings ignores the time of day and uses the default time zone.
        // A null date formats to null and gives false.
        String todayStr = formatDate(getStartOfToday(), "ddMMyyyy");
        String dateStr = formatDate(date, "ddMMyyyy");
        return todayStr.equals(dateStr);
    }

    public static Typeface getRegularTypeface(Context context) {
        return FontUtils.getRegularTypeface();
    }

    public static Typeface getBoldTypeface(Context context) {
        return FontUtils.getBoldTypeface();
    }

    public static Typeface getLightTypeface(Context context) {
        return FontUtils.getLightTypeface();
    }

    public static Typeface getDefaultTypeface(Context context) {
        // The default is the light typeface; the context is not used.
        return FontUtils.getLightTypeface();
    }

    public static void storeAccountEmail(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "JALRONO_USER_DATA_NEW",
                    Context.MODE_PRIVATE);

            String email = pref.getString("email", "");
            // The account lookup runs only when no email is stored yet. If several "com.google"
            // accounts exist, the last one listed wins.
            if (StringUtils.isEmpty(email)) {
                Account[] accounts = AccountManager.get(context).getAccounts();
                for (Account account : accounts) {
                    if (account.type.equals("com.google")) {
                        email = account.name;
                    }
                }

                if (email != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("email", email);
                    editor.commit();
                    com.crashlytics.android.Crashlytics.setUserEmail(email);
                }
            }
        } catch (Exception e) {

        }
    }

    public static String getUserAgent(Context context) {
        String userAgent = null;

        SharedPreferences pref = context.getSharedPreferences("JALRONO_USER_DATA_NEW",
                Context.MODE_PRIVATE);

        // The value is cached in preferences, so a WebView is created only when the key is absent.
        // Creating a WebView must happen on the UI thread.
        if (pref.contains("userAgent")) {
            userAgent = pref.getString("userAgent", null);
        } else {
            // create an instance of WebView
            try {
                WebView webView = new WebView(context);
                userAgent = webView.getSettings().getUserAgentString();

                // destroy WebView instance
                webView.destroy();
            } catch (Exception e) {

            }

            // save in preference
            pref.edit().putString("userAgent", userAgent).commit();
        }

        return userAgent;
    }

    /**
     * setBackground only exists from API 16, and the version check below keeps older devices on
     * setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    public static void setDayAvailability(Context context,
            TextView day, boolean availability) {
        // set drawable depending on the availability value
        Drawable activatedAvl = context.getResources().getDrawable(
                R.drawable.day_avl_circle_drawable);
        // Both drawables come from the same resource, and only the level differs: 1 marks a
        // running day, 0 a non-running one.
        activatedAvl.setLevel(1);

        Drawable deactivatedAvl = context.getResources().getDrawable(
                R.drawable.day_avl_circle_drawable);
        deactivatedAvl.setLevel(0);

        Drawable circleDrawable = availability == false ? deactivatedAvl : activatedAvl;

        if (Build.VERSION.SDK_INT < 16) {
            day.setBackgroundDrawable(circleDrawable);
        } else {
            day.setBackground(circleDrawable);
        }
    }

    /**
     * Returns the next number in a 24-bit sequence (1-16777215), atomically. A wrap-around of this
     * sequence is done after it reaches 16777215.
     *
     * @return an 24 bit ID which is unique within the current process/app-instance.
     */
    public static int nextSequenceId() {
        // This compare-and-set loop retries until no other thread has changed the value in
        // between. The value returned is the one before the increment, so the first call returns
        // 1. After 16777215 is handed out, the counter restarts at 1; 0 is never returned.
        while (true) {
            int current = sequence.get();
            int next = current + 1;
            if (next > 0xffffff) {
                // wrap around by starting with 1
                next = 1;
            }
            if (sequence.compareAndSet(current, next)) {
                return current;
            }
        }
    }

    /**
     * Checks whether the train is of proper train type and has proper available quota for search.
     *
     * @param train the train object to be checked for eligibility
     * @return whether the train can be searched for or not
     */
    public static boolean isEligibleTrain(Train train) {
        boolean isEligibleTrain = true;

        if (train == null) {
            isEligibleTrain = false;
        } else if (train.getTrainType() == null
                || train.getFareClasses() == null
                || train.getFareClasses().size() <= 0) {
            // This branch covers a missing type or no fare classes. A train without classes is
            // rejected, and so is a typeless train whose only class is empty or "GN". A typeless
            // train with two or more classes stays eligible.
            if (train.getFareClasses() == null || train.getFareClasses().size() == 0) {
                isEligibleTrain = false;
            } else if (train.getFareClasses().size() == 1
                    && (StringUtils.isEmpty(train.getFareClasses().get(0))
                            || train.getFareClasses().get(0).equalsIgnoreCase("GN"))) {
                isEligibleTrain = false;
            }
        } else if (train.getTrainType().equalsIgnoreCase("P")) {
            if (train.getFareClasses().size() == 1
                    && train.getFareClasses().get(0).equals("GN")) {
                isEligibleTrain = false;
            }
        }

        return isEligibleTrain;
    }

    /**
     * Returns a string depending on the likelihood value. Possible value is {@code Yes} if the
     * confirm likelihood is greater than 0.8, {@code Maybe} if between 0.6 to 0.8 ans {@code No}
     * for value lesser than 0.6.
     *
     * @param likelihood a double for train's likelihood of confirmation
     */
    public static String getLikelihoodLabel(double likelihood) {
        // Both thresholds are exclusive: exactly 0.8 gives "Maybe" and exactly 0.6 gives "No".
        return (likelihood > 0.8 ? "Yes" : (likelihood > 0.6 ? "Maybe" : "No"));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Appends text to the builder with the span over it. */
    public static SpannableStringBuilder appendSpan(SpannableStringBuilder builder, String text, Object span, int flags) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), flags);
        return builder;
    }

    /** The seat calendar needs a train that has classes to book. */
    public static boolean canCheckSeats(Train train, boolean isDateless) {
        return train.getFareClasses() != null && !train.getFareClasses().isEmpty();
    }

    /**
     * Shifts a running-days mask (Monday first) by the given number of days, for a station that
     * the train reaches that many days after it starts.
     */
    public static String rotateBinDays(char[] binDays, int shiftBy) {
        char[] rotated = new char[binDays.length];
        for (int i = 0; i < binDays.length; i++) {
            rotated[(i + shiftBy) % binDays.length] = binDays[i];
        }
        return new String(rotated);
    }

    /** The action bar subtitle for a running-days mask: the days the train runs on. */
    public static String formatSubtitle(Context context, String binDays) {
        if (StringUtils.isEmpty(binDays)) {
            return null;
        }
        if ("1111111".equals(binDays)) {
            return context.getString(R.string.train_runs_daily);
        }
        return context.getString(R.string.train_runs_on, android.text.TextUtils.join(", ", parseDaysOfWeekMask(binDays)));
    }

    /** Opens the booking of a train, class and date on the web, where the app books none itself. */
    public static void openWebBooking(Activity activity, String trainNumber, String originCode, String destinationCode,
                                      String date, String classCode, String logTag, String source) {
        String url = com.jalrono.lib.utils.NetworkUtils.getBaseUrl() + "/trains/book?trainNumber=" + trainNumber
                + "&origin=" + originCode + "&destination=" + destinationCode + "&date=" + date
                + "&class=" + classCode;
        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }

    /** A quota that the app can't book: says so, then opens its booking on the web. */
    public static void openUnbookableQuota(Activity activity, String trainNumber, String originCode, String destinationCode,
                                           String date, String classCode, String logTag, String source) {
        Toast.makeText(activity, R.string.quota_not_bookable_in_app, Toast.LENGTH_LONG).show();
        openWebBooking(activity, trainNumber, originCode, destinationCode, date, classCode, logTag, source);
    }

    /** Says what the screens that book no ticket show: information only, not the railway's own booking. */
    public static void showDisclaimer(Activity activity) {
        new android.app.AlertDialog.Builder(activity).setTitle(R.string.disclaimer)
                .setMessage(R.string.non_book_features_disclaimer).setPositiveButton(R.string.ok, null).show();
    }
}
