/*
 * Builds property maps from flight search, fare and itinerary objects and sends them as named
 * events (search, redirect, payment initiated, book, cancel) to several trackers reached through
 * the JalronoTracker singleton, together with Facebook standard events, a Facebook purchase and
 * AdWords conversions for book and cancel. Each public method starts from a fresh HashMap, fills
 * it, then sends it to the trackers in a fixed order. Every method wraps all its work in one try
 * block, so any exception, such as a missing airport or an empty passenger list, is logged to
 * Crashlytics instead of reaching the caller, and every tracker call after the failing line is
 * skipped.
 */
package com.jalrono.train.ixitrain.flights;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlightAnalytics {
    public static String TAG = FlightAnalytics.class.getSimpleName();

    /**
     * Records a search from the request alone; departure and arrival airports and the travel class
     * must be non-null, otherwise the NullPointerException is logged and no event is sent.
     */
    public static void trackSearch(Context context, FlightSearchRequest flightSearchRequest) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Origin", flightSearchRequest.getDepartAirport().getCity());
            props.put("Destination", flightSearchRequest.getArriveAirport().getCity());
            props.put("Origin Code", flightSearchRequest.getDepartAirport().getCode());
            props.put("Destination Code", flightSearchRequest.getArriveAirport().getCode());
            props.put("Leave Date", flightSearchRequest.getDepartDate());
            // Return Date is added only for return searches, so one-way events lack the key rather
            // than carrying a null.
            if (flightSearchRequest.isReturnSearch()) {
                props.put("Return Date", flightSearchRequest.getReturnDate());
            }
            props.put("Class", flightSearchRequest.getTravelClass().getDisplayName());
            // Only the adult count is sent; no other passenger count is included.
            props.put("Adults", flightSearchRequest.getAdultCount());

            // Type comes from the same flag: a return search gives "Return", anything else
            // "Oneway".
            props.put("Type", flightSearchRequest.isReturnSearch() ? "Return" : "Oneway");
            JalronoTracker.getInstance().trackCleverTapEvent("Flight Search", props);
            // The Keen event goes out only when the tracker's attribution target is MICROMAX; here
            // it is sent before the Facebook, Branch and Crashlytics events, whereas the other
            // methods send it last.
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_flight_search", props);
            }
            JalronoTracker.getInstance().trackFacebookEvent(context, "Flight Search", props);
            // A second Facebook call without properties logs the standard search event next to the
            // custom one.
            JalronoTracker.getInstance().trackFacebookEvent(context, "fb_mobile_search");
            JalronoTracker.getInstance().trackBranchEvent("Flight Search", props);
            JalronoTracker.getInstance().trackCrashlyticsEvent("Flight Search", props);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Records the user moving on to a provider's fare: the same search properties as trackSearch
     * plus provider, a contact email and the fare from the chosen IFlightFare.
     */
    public static void trackRedirect(Context context, FlightSearchRequest flightSearchRequest, IFlightFare flightFare) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Origin", flightSearchRequest.getDepartAirport().getCity());
            props.put("Destination", flightSearchRequest.getArriveAirport().getCity());
            props.put("Origin Code", flightSearchRequest.getDepartAirport().getCode());
            props.put("Destination Code", flightSearchRequest.getArriveAirport().getCode());
            props.put("Leave Date", flightSearchRequest.getDepartDate());
            if (flightSearchRequest.isReturnSearch()) {
                props.put("Return Date", flightSearchRequest.getReturnDate());
            }
            props.put("Class", flightSearchRequest.getTravelClass().getDisplayName());
            props.put("Adults", flightSearchRequest.getAdultCount());
            // Provider name and id are read from the fare's provider; a fare without one throws,
            // and the event is dropped.
            props.put("Provider", flightFare.getProvider().getName());
            props.put("ProviderId", flightFare.getProvider().getId());
            // Email prefers the signed-in user name from SocialManager and falls back to the
            // primary account name from AppUtils; when both are empty the key is left out. The
            // later methods repeat this pattern.
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getUserName()))
                props.put("Email", SocialManager.getInstance().getUserName());
            else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context)))
                props.put("Email", AppUtils.getPrimaryAccountName(context));
            // Fare is stored exactly as getFare returns it, without formatting.
            props.put("Fare", flightFare.getFare());
            JalronoTracker.getInstance().trackCleverTapEvent("Flight Redirect", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "Flight Redirect", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "fb_mobile_add_to_cart");
            JalronoTracker.getInstance().trackBranchEvent("Flight Redirect", props);
            JalronoTracker.getInstance().trackCrashlyticsEvent("Flight Redirect", props);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_flight_Redirect", props);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends the same properties as trackRedirect plus a fixed Type of "Android App", under the
     * payment-initiated event names.
     */
    public static void trackPaymentInitiated(Context context, FlightSearchRequest flightSearchRequest, IFlightFare flightFare) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Type", "Android App");
            props.put("Origin", flightSearchRequest.getDepartAirport().getCity());
            props.put("Destination", flightSearchRequest.getArriveAirport().getCity());
            props.put("Origin Code", flightSearchRequest.getDepartAirport().getCode());
            props.put("Destination Code", flightSearchRequest.getArriveAirport().getCode());
            props.put("Leave Date", flightSearchRequest.getDepartDate());
            // Unlike the other methods, this tests the return date for null instead of calling
            // isReturnSearch, so a one-way request that still holds a return date would report it.
            if (flightSearchRequest.getReturnDate() != null) {
                props.put("Return Date", flightSearchRequest.getReturnDate());
            }
            props.put("Class", flightSearchRequest.getTravelClass().getDisplayName());
            props.put("Adults", flightSearchRequest.getAdultCount());
            props.put("Provider", flightFare.getProvider().getName());
            props.put("ProviderId", flightFare.getProvider().getId());
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getUserName()))
                props.put("Email", SocialManager.getInstance().getUserName());
            else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context)))
                props.put("Email", AppUtils.getPrimaryAccountName(context));
            props.put("Fare", flightFare.getFare());
            JalronoTracker.getInstance().trackCleverTapEvent("Flight Payment Initiated", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "Flight Payment Initiated", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "fb_mobile_initiated_checkout");
            JalronoTracker.getInstance().trackBranchEvent("Flight Payment Initiated", props);
            JalronoTracker.getInstance().trackCrashlyticsEvent("Flight Payment Initiated", props);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_flight_payment_initiated", props);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Records a completed booking; the search request supplies route and dates, and the itinerary
     * supplies passengers, provider, booking id, contact details and per-segment identifiers.
     */
    public static void trackBooking(Context context, FlightSearchRequest flightSearchRequest, FlightItinerary flightItinerary) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Type", "Android App");
            props.put("Leave Date", flightSearchRequest.getDepartDate());
            props.put("Origin", flightSearchRequest.getDepartAirport().getCity());
            props.put("Origin Code", flightSearchRequest.getDepartAirport().getCode());
            props.put("Destination", flightSearchRequest.getArriveAirport().getCity());
            props.put("Destination Code", flightSearchRequest.getArriveAirport().getCode());
            if (flightSearchRequest.isReturnSearch()) {
                props.put("Return Date", flightSearchRequest.getReturnDate());
            }
            // Passengers is the collection size, and Passenger Name copies the collection into a
            // list to take its first element; an empty collection throws
            // IndexOutOfBoundsException, which ends the method before any event is sent.
            props.put("Passengers", flightItinerary.getPassengers().size());
            props.put("Passenger Name", new ArrayList<>(flightItinerary.getPassengers()).get(0).getName());
            // Provider id and name are optional: a null value leaves the key out rather than
            // storing null.
            if (flightItinerary.getProviderId() != null) {
                props.put("ProviderId", flightItinerary.getProviderId());
            }
            if (flightItinerary.getProviderName() != null) {
                props.put("Provider", flightItinerary.getProviderName());
            }

            // Booking ID is stored even when null, unlike the provider fields.
            props.put("Booking ID", flightItinerary.getBookingId());

            if (StringUtils.isNotEmpty(SocialManager.getInstance().getUserName()))
                props.put("Email", SocialManager.getInstance().getUserName());
            else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context)))
                props.put("Email", AppUtils.getPrimaryAccountName(context));
            // Phone and booking class are added only when StringUtils reports them non-empty.
            if (StringUtils.isNotEmpty(flightItinerary.getUserPhone())) {
                props.put("Phone", flightItinerary.getUserPhone());
            }

            if (StringUtils.isNotEmpty(flightItinerary.getBookingClass())) {
                props.put("Booking Class", flightItinerary.getBookingClass());
            }

            // The sets drop duplicate values across all segments, so each identifier is reported
            // only when every segment shares it. Two segments with PNRs "AB12" and "AB12" leave
            // one entry and PNR is sent; "AB12" and "CD34" give size 2 and PNR is omitted, as it
            // is with no segments. If every segment returns null, the size is 1 and the key is
            // stored with null.
            Set<String> pnrs = new HashSet<>();
            Set<String> airlineCodes = new HashSet<>();
            Set<String> flightNumbers = new HashSet<>();
            for (FlightSegment segment : flightItinerary.getSegments()) {
                pnrs.add(segment.getPnr());
                airlineCodes.add(segment.getAirlineCode());
                flightNumbers.add(segment.getFlightNumber());
            }
            if (pnrs.size() == 1) {
                props.put("PNR", new ArrayList<>(pnrs).get(0));
            }
            if (airlineCodes.size() == 1) {
                props.put("Airline Code", new ArrayList<>(airlineCodes).get(0));
            }
            if (flightNumbers.size() == 1) {
                props.put("Flight Number", new ArrayList<>(flightNumbers).get(0));
            }


            JalronoTracker.getInstance().trackCleverTapEvent("Flight Book", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "Flight Book", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "fb_mobile_level_achieved");
            // The Facebook purchase value comes from the PURCHASE_VALUE_FLIGHT config entry,
            // defaulting to 200, is turned into a BigDecimal through doubleValue, and is reported
            // in Indian rupees; it is a configured constant, not this booking's fare.
            JalronoTracker.getInstance().trackFacebookPurchase(context, new BigDecimal(AppConfig.get("PURCHASE_VALUE_FLIGHT", 200d).doubleValue()), Currency.getInstance("INR"));
            JalronoTracker.getInstance().trackBranchEvent("Flight Book", props);
            JalronoTracker.getInstance().trackCrashlyticsEvent("Flight Book", props);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_flight_book", props);
            }

            // The AdWords value call passes the literal 350 and true, not any value from the
            // itinerary.
            JalronoTracker.getInstance().trackAdWordsValue("YOUR_BOOKING_CONVERSION_LABEL", 350, true);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Records a cancellation from the itinerary alone; route and dates come from its segments
     * instead of a search request, so city names are not sent.
     */
    public static void trackCancel(Context context, FlightItinerary flightItinerary) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Type", "Android App");
            // Origin and leave date come from the first onward segment and the destination from
            // the last, so a trip A to B then B to C reports origin A and destination C; an empty
            // onward list throws and nothing is sent.
            List<FlightSegment> onwardSegments = flightItinerary.getOnwardSegments();
            props.put("Leave Date", onwardSegments.get(0).getScheduledDeparture());
            props.put("Origin Code", onwardSegments.get(0).getDepartAirportCode());
            props.put("Destination Code", onwardSegments.get(onwardSegments.size() - 1).getArriveAirportCode());
            // Return segments are optional: null or empty means a one-way itinerary, and Return
            // Date is left out.
            List<FlightSegment> returnSegments = flightItinerary.getReturnSegments();
            if (returnSegments != null && !returnSegments.isEmpty()) {
                props.put("Return Date", returnSegments.get(0).getScheduledDeparture());
            }
            props.put("Passengers", flightItinerary.getPassengers().size());
            props.put("Passenger Name", new ArrayList<>(flightItinerary.getPassengers()).get(0).getName());
            if (flightItinerary.getProviderId() != null) {
                props.put("ProviderId", flightItinerary.getProviderId());
            }
            if (flightItinerary.getProviderName() != null) {
                props.put("Provider", flightItinerary.getProviderName());
            }

            props.put("Booking ID", flightItinerary.getBookingId());

            if (StringUtils.isNotEmpty(SocialManager.getInstance().getUserName()))
                props.put("Email", SocialManager.getInstance().getUserName());
            else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context)))
                props.put("Email", AppUtils.getPrimaryAccountName(context));
            if (StringUtils.isNotEmpty(flightItinerary.getUserPhone())) {
                props.put("Phone", flightItinerary.getUserPhone());
            }

            if (StringUtils.isNotEmpty(flightItinerary.getBookingClass())) {
                props.put("Booking Class", flightItinerary.getBookingClass());
            }

            // Same single-value rule as in trackBooking: PNR, airline code and flight number
            // appear only when all segments agree.
            Set<String> pnrs = new HashSet<>();
            Set<String> airlineCodes = new HashSet<>();
            Set<String> flightNumbers = new HashSet<>();
            for (FlightSegment segment : flightItinerary.getSegments()) {
                pnrs.add(segment.getPnr());
                airlineCodes.add(segment.getAirlineCode());
                flightNumbers.add(segment.getFlightNumber());
            }
            if (pnrs.size() == 1) {
                props.put("PNR", new ArrayList<>(pnrs).get(0));
            }
            if (airlineCodes.size() == 1) {
                props.put("Airline Code", new ArrayList<>(airlineCodes).get(0));
            }
            if (flightNumbers.size() == 1) {
                props.put("Flight Number", new ArrayList<>(flightNumbers).get(0));
            }


            JalronoTracker.getInstance().trackCleverTapEvent("Flight Cancel", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "Flight Cancel", props);
            JalronoTracker.getInstance().trackFacebookEvent(context, "fb_mobile_level_achieved");
            JalronoTracker.getInstance().trackFacebookPurchase(context, new
                    BigDecimal(AppConfig.get("PURCHASE_VALUE_FLIGHT", 200d).doubleValue()), Currency.getInstance("INR"));
            JalronoTracker.getInstance().trackBranchEvent("Flight Cancel", props);
            JalronoTracker.getInstance().trackCrashlyticsEvent("Flight Cancel", props);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_flight_cancel", props);
            }

            // The AdWords conversion id, label and amount are all read from AppConfig with string
            // defaults; the amount stays a string such as "200.00", and the final true is passed
            // straight to reportWithConversionId.
            AdWordsConversionReporter.reportWithConversionId(context, AppConfig.get("ADWORDS_ID", "YOUR_ADWORDS_ID"),
                    AppConfig.get("ADWORDS_CONVERSION_FLIGHT_ID", "YOUR_FLIGHT_CONVERSION_LABEL"),
                    AppConfig.get("ADWORDS_CONVERSION_AMOUNT", "200.00"), true);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
