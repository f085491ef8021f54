/*
 * Turns app actions such as train searches, reviews, availability and fare checks, running-status
 * and station-status lookups, redirects and an install popup into analytics events. Each static
 * method fills a fresh HashMap with fixed property keys and hands it to the JalronoTracker
 * singleton for CleverTap; some events also go to Facebook, and one goes to keen. Everything sits
 * inside a try, so a failure is reported through Crashlytics.logException instead of reaching the
 * caller. The methods share no state and can be called in any order.
 */
package com.jalrono.train.ixitrain.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;

import java.util.Date;
import java.util.HashMap;

public class TrackingEvents {

    public static String TAG = TrackingEvents.class.getSimpleName();

    /**
     * The same map instance is passed to each tracker in turn, so a tracker that altered it would
     * change what the later ones receive.
     */
    public static void trackTrainSearch(Context context, String originName, String destinationName,
            String originCode, String destinationCode, Date date) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Origin", originName);
            properties.put("Destination", destinationName);
            properties.put("Origin Code", originCode);
            properties.put("Destination Code", destinationCode);
            // Leave Date is the only conditional property here: a null date drops the key
            // entirely, while a null name or code is still stored, since HashMap accepts null
            // values.
            if (date != null) {
                properties.put("Leave Date", date);
            }

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Train Search", properties);

            /* Track Facebook event */
            JalronoTracker.getInstance().trackFacebookEvent(context, "trainSearch", properties);

            // The keen event is sent only for the MICROMAX target. It gets the same properties, so
            // it carries the same keys as the CleverTap and Facebook events.
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                /* Track keen event */
                JalronoTracker.getInstance().trackKeenEvent("mmx_train_search", properties);
            }
        } catch (Exception ex) {
            // Any exception thrown while building the map or calling a tracker ends here; for
            // instance, a null from getInstance would surface as a NullPointerException and be
            // logged, not thrown to the screen that called this.
            Crashlytics.logException(ex);
        }
    }

    /**
     * Shares the event name "Write Review" with trackStationRating. The "Type" value ("Train" or
     * "Station") and the presence of "Train Number" or "Station Code" are what tell the two apart.
     * The double rating is boxed to a Double in the map.
     */
    public static void trackTrainRating(String trainNumber, double rating) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Train Number", trainNumber);
            properties.put("Rating", rating);
            properties.put("Type", "Train");

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Write Review", properties);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    public static void trackStationRating(String stationCode, double rating) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Station Code", stationCode);
            properties.put("Rating", rating);
            properties.put("Type", "Station");

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Write Review", properties);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Unlike trackTrainSearch, Leave Date is stored even when null. The same properties go to
     * CleverTap as "Train Availability" and to Facebook as "trainAvailability".
     */
    public static void trackTrainAvailability(Context context, String originName, String destinationName,
            String originCode, String destinationCode, String trainNumber, Date leaveDate, String trainClass,
            String trainQuota) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Origin", originName);
            properties.put("Destination", destinationName);
            properties.put("Origin Code", originCode);
            properties.put("Destination Code", destinationCode);
            properties.put("Train Number", trainNumber);
            properties.put("Leave Date", leaveDate);
            properties.put("Class", trainClass);
            properties.put("Quota", trainQuota);

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Train Availability", properties);

            /* Track Facebook event */
            JalronoTracker.getInstance().trackFacebookEvent(context, "trainAvailability", properties);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Sent to CleverTap only. Age and concession arrive as strings and are stored as given, with
     * no parsing or range check.
     */
    public static void trackTrainFare(String originName, String destinationName,
            String originCode, String destinationCode, String trainNumber, Date leaveDate, String trainClass,
            String trainQuota, String age, String concession) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Origin", originName);
            properties.put("Destination", destinationName);
            properties.put("Origin Code", originCode);
            properties.put("Destination Code", destinationCode);
            properties.put("Train Number", trainNumber);
            properties.put("Leave Date", leaveDate);
            properties.put("Class", trainClass);
            properties.put("Quota", trainQuota);
            properties.put("Age", age);
            properties.put("Concession", concession);

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Train Fare", properties);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * The departure date goes under the key "Date" rather than "Leave Date", so this event's date
     * sits under a different key from the search and availability events.
     */
    public static void trackRunningStatus(String originName, String destinationName,
            String trainNumber, Date departureDate) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Origin", originName);
            properties.put("Destination", destinationName);
            properties.put("Train Number", trainNumber);
            properties.put("Date", departureDate);

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Train Running Status", properties);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Carries no train fields: the city name is stored under "City" alongside the station code and
     * date.
     */
    public static void trackStationStatus(String stationCode, String cityName, Date date) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Station Code", stationCode);
            properties.put("City", cityName);
            properties.put("Date", date);

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Station Status", properties);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Records the trip together with where the redirect came from: screen, redirect type and CTA
     * position, all stored as given. The same map goes to CleverTap and to Facebook as
     * "trainRedirect".
     */
    public static void trackTrainRedirect(Context context, String originCode, String destinationCode, String classCode, Date travelDate,String screen,String redirectType, String ctaPosition) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Origin Code", originCode);
            properties.put("Destination Code", destinationCode);
            properties.put("Fare Class", classCode);
            properties.put("Travel Date", travelDate);
            properties.put("Screen",screen);
            properties.put("Redirect Type",redirectType);
            properties.put("CTA Position",ctaPosition);

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Train Redirect", properties);

            /* Track Facebook event */
            JalronoTracker.getInstance().trackFacebookEvent(context, "trainRedirect", properties);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Uses the same trip and placement keys as trackTrainRedirect minus "Redirect Type". It is
     * sent to CleverTap only, under its own install-popup event name.
     */
    public static void trackAppInstallPopup(Context context, String originCode, String destinationCode, String classCode, Date travelDate, String screen, String ctaPosition) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Origin Code", originCode);
            properties.put("Destination Code", destinationCode);
            properties.put("Fare Class", classCode);
            properties.put("Travel Date", travelDate);
            properties.put("Screen", screen);
            properties.put("CTA Position", ctaPosition);

            /* Track CleverTap event */
            JalronoTracker.getInstance().trackCleverTapEvent("Cleartrip App Install Popup", properties);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
