/*
 * Sends analytics events for package search, package detail views and enquiries. Each method
 * copies the values it has into one property map, leaving out null strings. It then passes that
 * same map to several JalronoTracker channels, some of which fire only for the MICROMAX
 * attribution target. Every method wraps its work in a catch-all that logs to Crashlytics, so a
 * tracking failure never reaches the caller.
 */
package com.jalrono.lib.packages.common;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.packages.common.entity.HolidayPackage;

import java.util.HashMap;

public class PackageTracker
{

    public static final String TAG = PackageTracker.class.getSimpleName();

    /**
     * A null destination or theme is left out of the map rather than sent as a null value. An
     * event with neither still goes out, with an empty map.
     */
    public static void trackSearch(Context context, String destination, String theme)
    {
        try {
            HashMap<String, Object> kEventProperties = new HashMap<>();
            if (destination != null) {
                kEventProperties.put("Destination", destination);
            }
            if (theme != null) {
                kEventProperties.put("Theme", theme);
            }

            JalronoTracker.getInstance().trackCleverTapEvent("Package Search",
                    kEventProperties);
            // The Keen event is sent only when the tracker's attribution target is MICROMAX; any
            // other target gets the CleverTap event alone.
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_package_search",
                        kEventProperties);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * p must be non-null. A null package, or one with a null packageDuration, throws inside the
     * try and is only logged, so no event is sent. Only the first destination is reported.
     */
    public static void trackDetail(Context context, HolidayPackage p)
    {
        try {
            HashMap<String, Object> kEventProperties = new HashMap<>();
            if (p.getTitle() != null) {
                kEventProperties.put("Package Title", p.getTitle());
            }
            if (p.getDestinations() != null && p.getDestinations().size() > 0) {
                kEventProperties.put("Destination", p.getDestinations().get(0).getCityName());
                kEventProperties.put("Country Name", p.getDestinations().get(0).getCountryName());
            }
            // Price is the first PackagePrice object when that list is non-empty, and otherwise
            // the long displayRates. The Price property therefore holds a different type in the
            // two cases.
            if (p.getPackagePrices() != null && p.getPackagePrices().size() > 0) {
                kEventProperties.put("Price", p.getPackagePrices().get(0));
            } else {
                kEventProperties.put("Price", p.getDisplayRates());
            }
            kEventProperties.put("Duration", p.getPackageDuration().getNumDays());
            if (String.valueOf(p.getOid()) != null) {
                kEventProperties.put("Package ID", String.valueOf(p.getOid()));
            }
            JalronoTracker.getInstance().trackCleverTapEvent("Package Detail", kEventProperties);
            JalronoTracker.getInstance().trackBranchEvent("packageDetail", kEventProperties);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void trackEnquiry(Context context, String packageTitle,
        String packageOId,
        String source, String destination, int duration, String budget, int persons)
    {
        try {
            HashMap<String, Object> kEventProperties = new HashMap<>();
            if (packageTitle != null) {
                kEventProperties.put("Package Title", packageTitle);
            }
            if (packageOId != null) {
                kEventProperties.put("Package ID", packageOId);
            }
            if (source != null) {
                kEventProperties.put("Source", source);
            }
            if (destination != null) {
                kEventProperties.put("Destination", destination);
            }
            if (budget != null) {
                kEventProperties.put("Budget", budget);
            }
            // Person Count and Duration are always present, boxed as Integer, even when they are
            // 0.
            kEventProperties.put("Person Count", persons);
            kEventProperties.put("Duration", duration);

            // The calls run in order inside one try, so an exception from an earlier channel skips
            // every later one in this method.
            JalronoTracker.getInstance().trackCleverTapEvent("Package Enquiry", kEventProperties);

            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_package_enquiry",
                        kEventProperties);
            }
            JalronoTracker.getInstance().trackFacebookEvent(context,
                    "packageEnquiry",
                    kEventProperties);
            JalronoTracker.getInstance().trackBranchEvent("packageEnquiry", kEventProperties);
            JalronoTracker.getInstance().trackCrashlyticsEvent("packageEnquiry",
                    kEventProperties);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
