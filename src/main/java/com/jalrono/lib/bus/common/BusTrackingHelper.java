package com.jalrono.lib.bus.common;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;

/**
 * Sends bus funnel events to several trackers. Each method catches any exception and only logs it
 * to Crashlytics, so a tracking failure never reaches the caller.
 */
public class BusTrackingHelper {

    public static String tag = BusTrackingHelper.class.getSimpleName();

    public static void trackBusSearch(Context context, BusSearchRequest searchRequest) {
        try {
            // A search request is tracked only once
            if (!searchRequest.isTracked()) {

                HashMap<String, Object> eventAttributesMap = new HashMap<String, Object>();
                eventAttributesMap.put("Origin", searchRequest.getOrigin());
                eventAttributesMap.put("Destination", searchRequest.getDestination());
                // Ids are added only when positive, so a request without resolved ids sends names
                // only.
                if (searchRequest.getOriginId() > 0) {
                    eventAttributesMap.put("Origin Id", searchRequest.getOriginId());
                }
                if (searchRequest.getDestinationId() > 0) {
                    eventAttributesMap.put("Destination Id", searchRequest.getDestinationId());
                }
                eventAttributesMap.put("Leave Date", searchRequest.getLeaveDate());
                JalronoTracker.getInstance().trackCleverTapEvent("Bus Search", eventAttributesMap);
                // The flag is set after the CleverTap call. If that call throws, the request stays
                // untracked and the next call sends the whole event again. If a later tracker
                // throws, the flag is already set and nothing is resent.
                searchRequest.setTracked(true);
                // The extra Keen event is sent only for this attribution target.
                if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                    JalronoTracker.getInstance().trackKeenEvent("mmx_bus_search", eventAttributesMap);
                }
                JalronoTracker.getInstance().trackFacebookEvent(context, "busSearch", eventAttributesMap);
                JalronoTracker.getInstance().trackBranchEvent("busSearch", eventAttributesMap);
                JalronoTracker.getInstance().trackCrashlyticsEvent("busSearch", eventAttributesMap);
            }
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sent only while the bus result is not marked tracked. Unlike trackBusSearch, ids go in even
     * when zero.
     */
    public static void trackBusSelected(Context context, BusResult busResult, BusSearchRequest searchRequest) {
        try {
            if (!busResult.isTracked()) {
                HashMap<String, Object> eventAttributesMap = new HashMap<String, Object>();
                eventAttributesMap.put("Origin", searchRequest.getOrigin());
                eventAttributesMap.put("Destination", searchRequest.getDestination());
                eventAttributesMap.put("Origin Id", searchRequest.getOriginId());
                eventAttributesMap.put("Destination Id", searchRequest.getDestinationId());
                eventAttributesMap.put("Bus Id", busResult.getBusId());
                eventAttributesMap.put("Bus Operator", busResult.getBusOperator());
                eventAttributesMap.put("Departure Time", busResult.getDepartureTime());
                eventAttributesMap.put("Arrival Time", busResult.getArrivalTime());
                JalronoTracker.getInstance().trackCleverTapEvent("Bus Detail", eventAttributesMap);
                busResult.setTracked(true);
                JalronoTracker.getInstance().trackFacebookEvent(context, "busDetail", eventAttributesMap);
                JalronoTracker.getInstance().trackBranchEvent("busDetail", eventAttributesMap);
                JalronoTracker.getInstance().trackCrashlyticsEvent("busDetail", eventAttributesMap);
            }
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Has no once-only guard, so every call sends a new event. The result is marked tracked after
     * the CleverTap call.
     */
    public static void trackFareSelected(Context context, BusSearchRequest searchRequest, BusResult busResult, BusFare busFare) {
        try {
            HashMap<String, Object> eventAttributesMap = new HashMap<String, Object>();
            eventAttributesMap.put("Origin", searchRequest.getOrigin());
            eventAttributesMap.put("Destination", searchRequest.getDestination());
            eventAttributesMap.put("Origin Id", searchRequest.getOriginId());
            eventAttributesMap.put("Destination Id", searchRequest.getDestinationId());
            eventAttributesMap.put("Bus Id", busResult.getBusId());
            eventAttributesMap.put("Bus Operator", busResult.getBusOperator());
            eventAttributesMap.put("Departure Time", busResult.getDepartureTime());
            eventAttributesMap.put("Provider Id", busFare.getProviderId());
            eventAttributesMap.put("Total Fare", busFare.getTotalFare());
            // Email comes from the signed-in account, or else from the device's primary account
            // name. If both are empty, the key is left out.
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail())) {
                eventAttributesMap.put("Email", IxiAuth.getInstance().getEmail());
            } else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context))) {
                eventAttributesMap.put("Email", AppUtils.getPrimaryAccountName(context));
            }
            JalronoTracker.getInstance().trackCleverTapEvent("Bus Booking Initiated", eventAttributesMap);
            busResult.setTracked(true);
            JalronoTracker.getInstance().trackFacebookEvent(context, "busBookingInitiated", eventAttributesMap);
            JalronoTracker.getInstance().trackBranchEvent("busBookingInitiated", eventAttributesMap);
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void trackPaymentInitiated(Context context, BusBookingDetail bookingDetail) {
        try {
            HashMap<String, Object> eventAttributesMap = new HashMap<String, Object>();
            eventAttributesMap.put("Origin", bookingDetail.getOrigin());
            eventAttributesMap.put("Destination", bookingDetail.getDestination());
            eventAttributesMap.put("Origin Id", bookingDetail.getOriginId());
            eventAttributesMap.put("Destination Id", bookingDetail.getDestinationId());
            eventAttributesMap.put("Leave Date", bookingDetail.getLeaveDate());
            // getSeatMap() must not be null; an empty list reports 0.
            eventAttributesMap.put("Seat Count", bookingDetail.getSeatMap().size());
            eventAttributesMap.put("Bus Operator", bookingDetail.getBusOperator());
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail())) {
                eventAttributesMap.put("Email", IxiAuth.getInstance().getEmail());
            } else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context))) {
                eventAttributesMap.put("Email", AppUtils.getPrimaryAccountName(context));
            }
            // Any exception while the map is built, for example from a null fare, aborts before
            // any tracker is called.
            eventAttributesMap.put("Fare", bookingDetail.getBusFare().getTotalFare());
            JalronoTracker.getInstance().trackCleverTapEvent("Bus Payment Initiated", eventAttributesMap);
            JalronoTracker.getInstance().trackFacebookEvent(context, "busPaymentInitiated", eventAttributesMap);
            JalronoTracker.getInstance().trackBranchEvent("busPaymentInitiated", eventAttributesMap);
            JalronoTracker.getInstance().trackCrashlyticsEvent("busPaymentInitiated", eventAttributesMap);
            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_bus_payment_initiated", eventAttributesMap);
            }
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Booking confirmation event. Building the map must succeed completely, or no tracker receives
     * anything.
     */
    public static void trackBookingConfirmed(Context context, BusItinerary busItinerary) {
        try {
            HashMap<String, Object> eventAttributesMap = new HashMap<String, Object>();
            eventAttributesMap.put("Leave Date", busItinerary.getDepartureTime());
            eventAttributesMap.put("Origin", busItinerary.getOriginCity());
            eventAttributesMap.put("Origin Id", busItinerary.getOriginCityId());
            eventAttributesMap.put("Destination", busItinerary.getDestinationCity());
            eventAttributesMap.put("Destination Id", busItinerary.getDestinationCityId());
            eventAttributesMap.put("Passengers", busItinerary.getTotalSeats());
            // Needs at least one traveller seat detail that has a traveller. An empty or null list
            // throws here, and the event is dropped with only a Crashlytics log.
            eventAttributesMap.put("Passenger Name", busItinerary.getTravellerSeatDetails().get(0).getTraveller().getFullName());
            eventAttributesMap.put("ProviderId", busItinerary.getProviderId());
            eventAttributesMap.put("Booking ID", busItinerary.getId());
            eventAttributesMap.put("Bus Operator", busItinerary.getBusOperator());
            eventAttributesMap.put("Ticket Number", busItinerary.getTicketNumber());
            eventAttributesMap.put("Transaction Id", busItinerary.getIxiTransactionId());
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail())) {
                eventAttributesMap.put("Email", IxiAuth.getInstance().getEmail());
            } else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context))) {
                eventAttributesMap.put("Email", AppUtils.getPrimaryAccountName(context));
            }
            // Phone and bus type are added only when non-empty, so receivers may see neither key.
            if (StringUtils.isNotEmpty(busItinerary.getMobile())) {
                eventAttributesMap.put("Phone", busItinerary.getMobile());
            }
            if (StringUtils.isNotEmpty(busItinerary.getBusType())) {
                eventAttributesMap.put("Bus Type", busItinerary.getBusType());
            }
            eventAttributesMap.put("Fare", busItinerary.getTotalPrice());
            eventAttributesMap.put("Payment Mode", busItinerary.getPaymentModeType());

            JalronoTracker.getInstance().trackCleverTapEvent("Bus Book", eventAttributesMap);
            JalronoTracker.getInstance().trackFacebookEvent(context, "busBook", eventAttributesMap);
            JalronoTracker.getInstance().trackBranchEvent("busBook", eventAttributesMap);
            JalronoTracker.getInstance().trackCrashlyticsEvent("busBook", eventAttributesMap);

            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_bus_book", eventAttributesMap);
            }
            // An AdWords conversion with value 50 is reported only when the host package name
            // matches, ignoring case.
            if ("com.jalrono.train.ixitrain".equalsIgnoreCase(context.getPackageName())) {
                JalronoTracker.getInstance().trackAdWordsValue("Ju12COu5yG0Qq9WT9wM", 50, true);
            }
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same attributes as trackBookingConfirmed, plus cancellation charges, refund amount and booking status.
     */
    public static void trackCancel(Context context, BusItinerary busItinerary) {
        try {
            HashMap<String, Object> eventAttributesMap = new HashMap<String, Object>();
            eventAttributesMap.put("Leave Date", busItinerary.getDepartureTime());
            eventAttributesMap.put("Origin", busItinerary.getOriginCity());
            eventAttributesMap.put("Origin Id", busItinerary.getOriginCityId());
            eventAttributesMap.put("Destination", busItinerary.getDestinationCity());
            eventAttributesMap.put("Destination Id", busItinerary.getDestinationCityId());
            eventAttributesMap.put("Passengers", busItinerary.getTotalSeats());
            eventAttributesMap.put("Passenger Name", busItinerary.getTravellerSeatDetails().get(0).getTraveller().getFullName());
            eventAttributesMap.put("ProviderId", busItinerary.getProviderId());
            eventAttributesMap.put("Booking ID", busItinerary.getId());
            eventAttributesMap.put("Bus Operator", busItinerary.getBusOperator());
            eventAttributesMap.put("Ticket Number", busItinerary.getTicketNumber());
            eventAttributesMap.put("Transaction Id", busItinerary.getIxiTransactionId());
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail())) {
                eventAttributesMap.put("Email", IxiAuth.getInstance().getEmail());
            } else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context))) {
                eventAttributesMap.put("Email", AppUtils.getPrimaryAccountName(context));
            }
            if (StringUtils.isNotEmpty(busItinerary.getMobile())) {
                eventAttributesMap.put("Phone", busItinerary.getMobile());
            }
            if (StringUtils.isNotEmpty(busItinerary.getBusType())) {
                eventAttributesMap.put("Bus Type", busItinerary.getBusType());
            }
            eventAttributesMap.put("Fare", busItinerary.getTotalPrice());
            eventAttributesMap.put("Payment Mode", busItinerary.getPaymentModeType());
            eventAttributesMap.put("Cancellation Charges", busItinerary.getCancellationCharge());
            eventAttributesMap.put("Refund Amount", busItinerary.getRefundAmount());
            // getBusBookingStatus() must not be null here, or the event is dropped.
            eventAttributesMap.put("Status", busItinerary.getBusBookingStatus().name());

            JalronoTracker.getInstance().trackCleverTapEvent("Bus Cancel", eventAttributesMap);
            JalronoTracker.getInstance().trackFacebookEvent(context, "busCancel", eventAttributesMap);
            JalronoTracker.getInstance().trackBranchEvent("busCancel", eventAttributesMap);
            JalronoTracker.getInstance().trackCrashlyticsEvent("busCancel", eventAttributesMap);

            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_bus_cancel", eventAttributesMap);
            }

        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

}
