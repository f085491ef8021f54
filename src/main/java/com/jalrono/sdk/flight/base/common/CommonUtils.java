/*
 * Static helpers for the flight screens. They cover soft-keyboard control, dp and sp to pixel
 * conversion, screen size, an MD5 hex digest, traveller age checks and labels, device account
 * lookup, phone dialing and building a PassengerProfile from the signed-in user. No method keeps
 * state between calls: each reads what it needs from the passed Context or Activity, or from
 * singletons such as AccessTokenManager. getUserEmail chains getGoogleAccounts,
 * getPrimaryGoogleAccount and getAndroidId, and callAirline and callProvider both end in
 * dialNumber.
 */
package com.jalrono.sdk.flight.base.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.ResourceIds.StringIds;
import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.auth.UserProfile;
import com.jalrono.sdk.flight.base.entity.EntityBase;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    private static String TAG = CommonUtils.class.getSimpleName();

    /**
     * The view is focused first so the soft input is shown for that view; SHOW_IMPLICIT marks the
     * request as not made directly by the user.
     */
    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so the method
        // does nothing; the focused view's token picks the window whose keyboard is closed.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3 dp
        // at density 2.75 gives 8.25 + 0.5 = 8.75, cast to 8, while 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Hashes the bytes of s in the platform default charset with MD5 and returns 32 lowercase hex
     * characters, two per digest byte; if MD5 is unavailable the empty string comes back. s must
     * not be null.
     */
    public static final String md5Hex(final String s) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF widens the signed byte to 0..255, so a byte of -1 prints as ff
                // rather than ffffffff; the loop below pads single digits, such as a to 0a, so
                // each byte takes exactly two characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hash = hexString.toString();

        } catch (final NoSuchAlgorithmException e) {
        }
        return hash;
    }

    public static float toPixels(float sp, Context ctx) {
        // densityDpi / 160 is the density scale, so 14 at 320 dpi gives 2.0 × 14 = 28 px; unlike
        // dpToPx the result is not rounded, and the user's font scale is not applied.
        float px = ctx.getResources().getDisplayMetrics().densityDpi / 160f * sp;
        return px;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        int height;
        // API 17 and up fill a Point through getSize, and older releases read the deprecated
        // getWidth and getHeight; either way the result is {width, height} in pixels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        return new int[]{width, height};
    }

    public static void showNoInternetToast(Activity activity) {
        Toast.makeText(activity, activity.getResources().getString(StringIds.ifl_no_internet_connectivity), Toast.LENGTH_LONG).show();
    }

    /**
     * Midnight at the start of the current day, in the time zone Calendar.getInstance uses, as
     * epoch milliseconds.
     */
    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Each element is copied through its own clone(); an element whose clone throws
     * CloneNotSupportedException is printed and left out, so the result can be shorter than the
     * input. The list must not be null.
     */
    public static List<EntityBase> cloneList(List<EntityBase> list) {
        List<EntityBase> clonedList = new ArrayList<>(list.size());
        for (EntityBase item : list) {
            try {
                clonedList.add((EntityBase) item.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clonedList;
    }


    /**
     * Checks a DOB in dd/MM/yyyy against the passenger type on the departure date. The birthday
     * must not be after departure. A child must be born between twelve and two years before
     * departure, an infant no more than two years before, and an adult at least twelve years
     * before. A null or empty DOB counts as valid, and a type other than these three is only
     * checked against the departure date.
     */
    public static boolean isAgeValid(String passengerType, String DOB, Date departDate) {
        boolean isValid = true;

        if (!StringUtils.isNullOrEmpty(DOB)) {
            Date dob = DateUtils.parseDateOrNull("dd/MM/yyyy", DOB);

            // If DOB cannot be parsed, or departDate is null, that calendar keeps the current time
            // from getInstance.
            Calendar birthday = Calendar.getInstance();
            if (dob != null) {
                birthday.setTime(dob);
            }

            Calendar departDateCalendar = Calendar.getInstance();
            if (departDate != null) {
                departDateCalendar.setTime(departDate);
            }

            if (birthday.after(departDateCalendar)) {
                return false;
            }

            // Example: a birthday five years before departure passes as child, fails as infant
            // because it is before the two-year bound, and fails as adult because it is after the
            // twelve-year bound.
            int year = departDateCalendar.get(Calendar.YEAR);
            int month = departDateCalendar.get(Calendar.MONTH);
            int day = departDateCalendar.get(Calendar.DAY_OF_MONTH);

            if (passengerType.equalsIgnoreCase("child")) {
                Calendar childFirst = Calendar.getInstance();
                // Only year, month and day are set, so each bound keeps the time of day that
                // getInstance gave it.
                childFirst.set(year - 12, month, day);

                Calendar childLast = Calendar.getInstance();
                childLast.set(year - 2, month, day);

                if (birthday.before(childFirst) || birthday.after(childLast)) {
                    return false;
                }
            }

            if (passengerType.equalsIgnoreCase("infant")) {
                Calendar infantFirst = Calendar.getInstance();
                infantFirst.set(year - 2, month, day);

                if (birthday.before(infantFirst)) {
                    return false;
                }
            }

            if (passengerType.equalsIgnoreCase("adult")) {
                Calendar adultFirst = Calendar.getInstance();
                adultFirst.set(year - 12, month, day);

                if (birthday.after(adultFirst)) {
                    return false;
                }
            }
        }

        return isValid;
    }

    /**
     * Matches passengerType case-insensitively against the TravellerType enum names; any other
     * value yields the empty string. passengerType must not be null.
     */
    public static String getTravellerAgeLabel(Context context, String passengerType) {
        if (passengerType.equalsIgnoreCase(PassengerProfile.TravellerType.ADULT.name())) {
            return context.getString(StringIds.ifl_adult_age);
        } else if (passengerType.equalsIgnoreCase(PassengerProfile.TravellerType.CHILD.name())) {
            return context.getString(StringIds.ifl_child_age);
        } else if (passengerType.equalsIgnoreCase(PassengerProfile.TravellerType.INFANT.name())) {
            return context.getString(StringIds.ifl_infant_age);
        } else {
            return "";
        }
    }

    /**
     * The first Google account name in the order AccountManager lists them, or null when none was
     * collected.
     */
    public static String getPrimaryGoogleAccount(Context context) {
        List<String> accounts = getGoogleAccounts(context);
        if (accounts.isEmpty()) {
            return null;
        }
        return accounts.get(0);
    }

    /**
     * Collects the names of accounts whose type is com.google; any exception during the lookup is
     * printed and the names gathered so far are returned.
     */
    public static List<String> getGoogleAccounts(Context context) {
        List<String> ret = new ArrayList<>();
        try {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (account.type.equals("com.google")) {
                    ret.add(account.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Falls back to the ANDROID_ID when no Google account name is found, so the result is not
     * always an e-mail address.
     */
    public static String getUserEmail(Context context) {
        String userEmail;
        String account = getPrimaryGoogleAccount(context);
        if (account != null) {
            userEmail = account;
        } else {
            userEmail = CommonUtils.getAndroidId(context);
        }
        return userEmail;
    }

    public static void callAirline(Context context, FlightItinerary flightItinerary) {
        // Dials the airline phone of the current trip segment; nothing happens when there is no
        // current segment or its phone is null or empty.
        FlightSegment flightSegment = flightItinerary.getCurrentTripSegment();
        String phoneNo="";
        if(flightSegment!=null){
            if(StringUtils.isNotNullOrEmpty(flightSegment.getAirlinePhone()))
                phoneNo = flightSegment.getAirlinePhone();
            if(StringUtils.isNotNullOrEmpty(phoneNo))
                dialNumber(context,phoneNo);
        }
    }

    public static void dialNumber(Context context,String number){
        // The regex removes every run of characters other than digits and +, so spaces, dashes and
        // brackets go and a leading + stays. ACTION_DIAL opens the dialer with the number filled
        // in without placing the call. With no dialer app, the ActivityNotFoundException is
        // printed and nothing else happens.
        String uri = "tel:" + number.replaceAll("([^0-9\\+]+)", "");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dials the itinerary's provider phone only when it is non-empty.
     */
    public static void callProvider(Context context, FlightItinerary flightItinerary) {
        if (StringUtils.isNotNullOrEmpty(flightItinerary.getProviderPhone()))
            dialNumber(context, flightItinerary.getProviderPhone());
    }

    /**
     * Base URL, then /mytrips/, then the booking id as given, without encoding.
     */
    public static String getMyTripsUrl(String bookingId) {
        return NetworkConfig.getBaseUrl()+"/mytrips/"+bookingId;
    }

    /**
     * Builds a non-editable adult traveller titled MR from the signed-in user's names. It returns
     * null when there is no user profile, or when either name is empty or shorter than two
     * characters after trimming; a first name of "A " is rejected.
     */
    public static PassengerProfile getPassengerProfile(Context context) {
        UserProfile userProfile = AccessTokenManager.getInstance(context).getUserProfile();
        PassengerProfile passengerProfile = (userProfile!=null)?new PassengerProfile():null;

        if(passengerProfile!=null) {
            String firstName = userProfile.getFirstName();
            String lastName = userProfile.getLastName();
            if(StringUtils.isNotNullOrEmpty(firstName) && firstName.trim().length()>1
               && StringUtils.isNotNullOrEmpty(lastName) && lastName.trim().length()>1){
                passengerProfile.setFirstName(firstName);
                passengerProfile.setLastName(lastName);
                passengerProfile.setTitle(PassengerProfile.Title.MR.getTitle());
                passengerProfile.setTravellerType(PassengerProfile.TravellerType.ADULT.name());
                passengerProfile.setEditableTraveller(false);
            } else {
                passengerProfile = null;
            }
        }
        return passengerProfile;
    }

    /** Logs the status line of a flight service answer. */
    public static void logResponse(com.squareup.okhttp.Response response) {
        android.util.Log.d(CommonUtils.class.getSimpleName(), response.code() + " " + response.request().urlString());
    }
}
