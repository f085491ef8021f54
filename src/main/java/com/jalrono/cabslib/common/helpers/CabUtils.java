/*
 * Static helpers for the cab screens that keep no shared state: saved places, distance, coordinate
 * splitting, time windows and device details. Saved home and work places are read as raw strings
 * from the default shared preferences under two fixed keys. splitCoordinatePair returns null for
 * empty input, and isTimeInRange returns false for a malformed time. isRooted runs three checks
 * one after another and stops at the first that succeeds, going from a build tag to file probes to
 * running a process.
 */
package com.jalrono.cabslib.common.helpers;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CabUtils {

    public static String formatTime(Date date) {
        // A new formatter is made on each call, as SimpleDateFormat instances aren't thread-safe.
        // Locale.US keeps ASCII digits, giving output such as "09:05".
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    public static boolean hasHomePlace(Context context) {
        // A missing key and an empty stored string both count as having no home place.
        return StringUtils.isNotEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(
                "KEY_HOME_PLACES_ENTITY", null));
    }

    public static boolean hasWorkPlace(Context context) {
        return StringUtils.isNotEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(
                "KEY_WORK_PLACES_ENTITY", null));
    }

    public static String getHomePlaceEntity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_HOME_PLACES_ENTITY", null);
    }

    public static String getWorkPlaceEntity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_WORK_PLACES_ENTITY", null);
    }

    public static float distanceMeters(double lat1, double long1, double lat2, double long2) {
        // The empty provider name does not affect distanceTo, which returns the distance in meters
        // as a float.
        Location startLoc = new Location("");
        startLoc.setLatitude(lat1);
        startLoc.setLongitude(long1);
        Location endLoc = new Location("");
        endLoc.setLatitude(lat2);
        endLoc.setLongitude(long2);
        return startLoc.distanceTo(endLoc);
    }

    /**
     * Returns a two-element array, with the second slot null when no split is made, or null for
     * null or empty input.
     */
    public static String[] splitCoordinatePair(String coordPair) {
        if (!StringUtils.isNotEmpty(coordPair)) {
            return null;
        }
        String[] strLatLng = new String[2];
        // A limit of 2 splits at the first comma only, so any later commas stay in the second
        // part.
        String[] strLatLngTmp = coordPair.split(",", 2);
        if (strLatLngTmp.length == 1) {
            // Without a comma, the whole untrimmed string goes in slot 0.
            strLatLng[0] = strLatLngTmp[0];
            strLatLng[1] = null;
        }
        else {
            // a numeric first part is split at the second comma instead of the first
            if (StringUtils.isNumeric(strLatLngTmp[0].trim())) {
                // Take "12,34,56" where "12" passes isNumeric. The loop stops at the second comma,
                // index 5, and yields "12,34" and "56".
                int commaCount = 0;
                boolean foundSecondCommaAt = false;
                int i;
                for (i = 0; i < coordPair.length(); i++) {
                    char c = coordPair.charAt(i);
                    if (c == ',') {
                        commaCount++;
                        if (commaCount == 2) {
                            foundSecondCommaAt = true;
                            break;
                        }
                    }
                }
                if (foundSecondCommaAt) {
                    strLatLngTmp[0] = coordPair.subSequence(0, i).toString().trim();
                    strLatLngTmp[1] = coordPair.subSequence(i + 1, coordPair.length()).toString().trim();
                }
                else {
                    // With only one comma, the whole untrimmed string stays in slot 0. For
                    // example, "12,34" returns "12,34" and null.
                    strLatLngTmp[0] = coordPair;
                    strLatLngTmp[1] = null;
                }
            }
            else {
                // A non-numeric first part splits at the first comma with both sides trimmed, so
                // "Delhi , India" gives "Delhi" and "India".
                strLatLngTmp[0] = strLatLngTmp[0].trim();
                strLatLngTmp[1] = strLatLngTmp[1].trim();
            }
            strLatLng = strLatLngTmp;
        }
        return strLatLng;
    }

    public static boolean isTimeInRange(String startTime, String endTime) {
        boolean isInRange = false;
        try {
            // The current time uses the same pattern, so all three values parse onto the same base
            // day and compare by time of day only.
            String currentTime = DateUtils.formatDate(Calendar.getInstance().getTime(), "HH:mm:ss");
            String regExpn =
                    "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
            // A value that is not 24-hour HH:mm:ss, such as "9:00:00" or "24:00:00", leaves the
            // result false. A null startTime or endTime throws NullPointerException.
            if (startTime.matches(regExpn) && endTime.matches(regExpn) && currentTime.matches(regExpn)) {
                Date inputStartTime = new SimpleDateFormat("HH:mm:ss").parse(startTime);
                Calendar startTimeC = Calendar.getInstance();
                startTimeC.setTime(inputStartTime);
                Date inputCurrentime = new SimpleDateFormat("HH:mm:ss").parse(currentTime);
                Calendar currentTimeC = Calendar.getInstance();
                currentTimeC.setTime(inputCurrentime);
                Date inputEndTime = new SimpleDateFormat("HH:mm:ss").parse(endTime);
                Calendar endTimeC = Calendar.getInstance();
                endTimeC.setTime(inputEndTime);
                // check is endTime < startTime then set endTime to next day
                if (endTimeC.before(startTimeC)) {
                    endTimeC.add(Calendar.DATE, 1);
                }
                // a current time before startTime belongs to the next day
                if (currentTimeC.before(startTimeC)) {
                    currentTimeC.add(Calendar.DATE, 1);
                }
                Date current = currentTimeC.getTime();
                // The start is inclusive and the end exclusive. Equal start and end make an empty
                // window that always returns false.
                if ((current.after(startTimeC.getTime()) || current.compareTo(startTimeC.getTime()) == 0) && current.before(endTimeC.getTime())) {
                    isInRange = true;
                }
            }
        }
        catch (ParseException e) {
            // A parse failure is only logged, and the method returns false.
            e.printStackTrace();
        }
        return isInRange;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static String getDeviceModel() {
        // The manufacturer and model are joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isRooted() {
        // get from build info
        if (hasTestKeys()) {
            return true;
        }
        // check if a su binary or Superuser.apk is present
        if (hasSuBinary()) {
            return true;
        }
        // try executing commands
        if (hasSuCommand()) {
            return true;
        }
        return false;
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // A "test-keys" build tag marks a system image signed with test keys rather than release
        // keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        String[] apkPaths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String path : apkPaths) {
            // Any one path existing is enough. Only existence is checked, not permissions or
            // content.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuCommand() {
        Process process = null;
        try {
            // which prints su's path when it finds one, so any output line means true. If the
            // which binary is missing, exec throws, and the catch returns false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            return false;
        }
        finally {
            if (process != null) {
                // destroy runs after every return, including the early ones, and ends the child
                // process. The reader is not closed separately.
                process.destroy();
            }
        }
    }
}
