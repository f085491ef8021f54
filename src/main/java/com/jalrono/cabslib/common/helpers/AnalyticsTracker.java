/*
 * Reports cab search, booking, cancellation and booking-failure events to analytics services
 * through the JalronoTracker singleton. Each public method builds a map of event properties from
 * its inputs and sends it to several trackers in turn, adding a Keen event only when the
 * attribution target is MICROMAX. Every public method wraps its work in a catch-all that logs the
 * exception to Crashlytics, so a missing field or a tracker failure never reaches the caller,
 * though it also skips any trackers not yet called. The private helpers build or extend the
 * property map that trackCabBook sends.
 */
package com.jalrono.cabslib.common.helpers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CabBookingStatus;
import com.jalrono.cabslib.booking.models.CancelCabRequest;
import com.jalrono.cabslib.common.location.Airport;
import com.jalrono.cabslib.common.location.LatLng;
import com.jalrono.cabslib.common.location.Location;
import com.jalrono.cabslib.common.location.RailwayStation;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.lib.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class AnalyticsTracker {

    private static String TAG = AnalyticsTracker.class.getSimpleName();

    /**
     * A null request throws inside the try and is only logged; Product Type is left out when the
     * request has none.
     */
    public static void trackCabCancel(CancelCabRequest cancelCabRequest) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Provider", cancelCabRequest.getProviderName());
            if (cancelCabRequest.getProductType() != null) {
                props.put("Product Type", cancelCabRequest.getProductType().getProductTypeName());
            }
            JalronoTracker.getInstance().trackCleverTapEvent("Cab Cancel", props);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_cab_cancel", props);
            }
            JalronoTracker.getInstance().trackCrashlyticsEvent("cab_cancel", props);
            JalronoTracker.getInstance().trackBranchEvent("cab_cancel", props);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Pickup properties come from the request's address and coordinates when the address is
     * non-empty and both coordinates are non-zero; otherwise they come from the pickup Location,
     * keyed by its type. A pickup exactly on latitude 0 or longitude 0 therefore takes the
     * Location branch, and a Location of any other type adds no pickup properties.
     */
    public static void trackCabBook(Context context, BookCabRequest bookCabRequest, Booking cabBooking) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            if (StringUtils.isNotEmpty(bookCabRequest.getPickUpAddress()) && bookCabRequest.getPickUpLatitude() != 0 && bookCabRequest.getPickUpLongitude() != 0) {
                params.putAll(buildLocationParams(bookCabRequest.getPickUpAddress(), bookCabRequest.getPickUpLatitude(), bookCabRequest.getPickUpLongitude()));
            } else if (bookCabRequest.getPickUpLocation() != null) {
                Location location = bookCabRequest.getPickUpLocation();
                if (location instanceof Airport) {
                    params.put("Pick Up Location Type", "Airport");
                    params.put("Location Code", ((Airport) location).getCode());
                } else if (location instanceof RailwayStation) {
                    params.put("Pick Up Location Type", "Railway Station");
                    params.put("Location Code", ((RailwayStation) location).getCode());
                } else if (location instanceof LatLng) {
                    params.put("Latitude", ((LatLng) location).getLatitude());
                    params.put("Longitude", ((LatLng) location).getLongitude());
                }
            }
            // The request's provider name is used whenever it is non-null, even if empty; the
            // booking's name is the fallback only for null.
            String providerName = bookCabRequest.getProviderName() != null ? bookCabRequest.getProviderName() : cabBooking.getProviderName();
            // addProviderParams adds to and returns the same map, so props and params are one
            // object.
            HashMap<String, Object> props = addProviderParams(params, providerName, bookCabRequest.getCabType(), bookCabRequest.getDistance());
            props.put("Booking Type", bookCabRequest.isPickLater() ? "Pick later" : "Pick now");
            props.put("Booking Id", cabBooking.getBookingId());
            if (StringUtils.isNotEmpty(bookCabRequest.getDropAddress())) {
                props.put("Destination", bookCabRequest.getDropAddress());
            }
            if (bookCabRequest.getProductType() != null) {
                props.put("Product Type", bookCabRequest.getProductType().getProductTypeName());
            }
            if (StringUtils.isNotEmpty(bookCabRequest.getCouponCode())) {
                props.put("Coupon Code", bookCabRequest.getCouponCode());
            }
            JalronoTracker.getInstance().trackCleverTapEvent("Cab Book", props);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_cab_book", props);
            }
            JalronoTracker.getInstance().trackFacebookEvent(context, "cab_book", props);
            // Records a purchase with a fixed value of 7 in INR on every booking, whatever the
            // request contains.
            JalronoTracker.getInstance().trackFacebookPurchase(context, BigDecimal.valueOf(7), Currency.getInstance("INR"));
            JalronoTracker.getInstance().trackCrashlyticsEvent("cab_book", props);
            JalronoTracker.getInstance().trackBranchEvent("cab_book", props);
            // The AdWords value is sent only when the host app's package name matches this one,
            // ignoring case.
            if("com.jalrono.train.ixitrain".equalsIgnoreCase(context.getPackageName())) {
                JalronoTracker.getInstance().trackAdWordsValue("Qx88CLu8yG0Qq9WT9wM", 15, true);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Address, latitude and longitude are always put, even when null or zero; destination and
     * product type are added only when present.
     */
    public static void trackCabSearch(CabSearchRequest searchRequest) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("Address", searchRequest.getAddress());
            params.put("Latitude", searchRequest.getLatitude());
            params.put("Longitude", searchRequest.getLongitude());
            if (StringUtils.isNotEmpty(searchRequest.getDestinationAddress())) {
                params.put("Destination", searchRequest.getDestinationAddress());
            }
            if (searchRequest.getProductType() != null) {
                params.put("Product Type", searchRequest.getProductType().getProductTypeName());
            }
            JalronoTracker.getInstance().trackCleverTapEvent("Cab Search", params);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_cab_search", params);
            }
            JalronoTracker.getInstance().trackCrashlyticsEvent("Cab Search", params);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * With a null status only the provider is recorded; otherwise the status code and message are
     * added.
     */
    public static void trackBookingFailure(String provider, CabBookingStatus cabBookingStatus) {
        try {
            HashMap<String, Object> errorMap = new HashMap<>();
            errorMap.put("Provider", provider);
            if (cabBookingStatus != null) {
                new StringBuilder("Cab Booking Failure Events: ").append(provider).append(" ").append(cabBookingStatus.toString());
                errorMap.put("error code", cabBookingStatus.getCode());
                errorMap.put("error message", cabBookingStatus.getMessage());
            }
            JalronoTracker.getInstance().trackCrashlyticsEvent("cab_booking_failure", errorMap);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private static HashMap<String, Object> buildLocationParams(String address, double latitude, double longitude) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Address", address);
        props.put("Latitude", latitude);
        props.put("Longitude", longitude);
        return props;
    }

    /**
     * Changes and returns the passed map rather than a copy. Distance is multiplied by 1000 and
     * truncated toward zero by intValue, so 2.3456 becomes 2345; a null type or distance leaves
     * that key out.
     */
    private static HashMap<String, Object> addProviderParams(HashMap<String, Object> map, String providerName, String type, Double distance) {
        map.put("Provider", providerName);
        if (type != null) {
            map.put("Type", type);
        }
        if (distance != null) {
            // Distance is reported in metres
            map.put("Distance", Double.valueOf(distance * 1000).intValue());
        }
        return map;
    }

}
