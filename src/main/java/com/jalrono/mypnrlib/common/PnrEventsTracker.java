/*
 * Builds analytics property maps for train PNR additions, flight trip additions, flight SMS
 * parses, and flight and hotel cancellations, and sends each map to JalronoTracker. Each method
 * reads an itinerary, puts one key per field into a HashMap, then fires the main tracker event.
 * Most of them also send an extra event when the tracker's attribution target equals one fixed
 * enum constant. Each method wraps its whole body in a catch of Exception, so a null or empty
 * field drops the event instead of failing the caller; only the hotel-cancel method logs what it
 * caught.
 */
package com.jalrono.mypnrlib.common;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks events happening within the MyPnrLib.
 */
public class PnrEventsTracker {

    public static final String TAG = PnrEventsTracker.class.getSimpleName();

    /**
     * Sends the "Add Train PNR" event. The PNR value is prefixed with "PNR: ", and the status
     * flags come from isConfirmed and isCanceled.
     */
    public static void trackTrainPnrAddition(TrainItinerary itinerary) {
        try {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("PNR Number", "PNR: " + itinerary.getPnr());
            properties.put("Origin", itinerary.getDepartStationName());
            properties.put("Origin Code", itinerary.getDepartStationCode());
            // The destination falls back in order: embark city, then deboarding station name, then
            // deboarding code, else an empty string.
            String destinationCity = "";
            if (itinerary.getTrainEmbarkCity() != null)
                destinationCity = itinerary.getTrainEmbarkCity();
            else if (itinerary.getDeboardingStationName() != null)
                destinationCity = itinerary.getDeboardingStationName();
            else if (itinerary.getDeboardingStationCode() != null) {
                destinationCity = itinerary.getDeboardingStationCode();
            }
            properties.put("Destination", destinationCity);
            properties.put("Destination Code", itinerary.getArriveStationCode());
            properties.put("Boarding Station Code", itinerary.getBoardingStationCode());
            properties.put("Train Number", itinerary.getTrainNumber());
            properties.put("Board Date", itinerary.getScheduledBoardTime());
            properties.put("Status", itinerary.getStatus());
            properties.put("Class", "" + itinerary.getClassType().typeName());
            properties.put("Confirmed", itinerary.isConfirmed());
            // Waitlisted is derived rather than read: true only when the PNR is neither confirmed
            // nor canceled.
            properties.put("Waitlisted", !itinerary.isConfirmed() && !itinerary.isCanceled());
            properties.put("Canceled", itinerary.isCanceled());

            // Duration is added only when both updated times exist; a board time of 10:00 and a
            // deboard time of 13:30 differ by 12,600,000 ms, which divided by 60,000 gives 210
            // minutes.
            if (itinerary.getUpdatedDeboardTime() != null && itinerary.getUpdatedBoardTime() != null) {
                properties.put("Duration Minutes", Long.valueOf((itinerary.getUpdatedDeboardTime().getTime() - itinerary.getUpdatedBoardTime().getTime()) / (60 * 1000)).intValue());
            }

            JalronoTracker.getInstance().trackCleverTapEvent("Add Train PNR", properties);

            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_add_train_pnr", properties);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the "Add Flight Trip" event. The PNR is included only for BOOKING-type itineraries;
     * the origin comes from the first of all segments, and the destination from the last onward
     * segment.
     */
    public static void trackFlightTripAddition(FlightItinerary itinerary) {
        try {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            if (itinerary.getType() == FlightItinerary.Type.BOOKING) {
                properties.put("PNR Number", itinerary.getPnr());
            }

            // The segments are copied into a list so the first one can be read by index; an empty
            // itinerary throws here and the event is skipped.
            List<FlightSegment> segments = new ArrayList<>(itinerary.getSegments());
            properties.put("Origin", segments.get(0).getDepartAirport());
            properties.put("Origin Code", segments.get(0).getDepartAirportCode());
            properties.put("Leave Date", segments.get(0).getScheduledDeparture());
            List<FlightSegment> onwardSegments = itinerary.getOnwardSegments();
            properties.put("Destination", onwardSegments.get((onwardSegments.size() - 1)).getArriveAirport());
            properties.put("Destination Code", onwardSegments.get((onwardSegments.size() - 1)).getArriveAirportCode());
            if (itinerary.isReturn()) {
                properties.put("Return Date", itinerary.getReturnSegments().get(0).getScheduledDeparture());
            }
            if (StringUtils.isNotEmpty(itinerary.getCurrentTripSegment().getBookingClass())) {
                properties.put("Class", itinerary.getCurrentTripSegment().getBookingClass());
            }

            if (itinerary.getPassengers() != null && !itinerary.getPassengers().isEmpty()) {
                // "Adults" holds the total passenger count, and the name is taken from the first
                // passenger in the collection's iteration order.
                properties.put("Adults", itinerary.getPassengers().size());
                properties.put("Passenger Name", new ArrayList<FlightPax>(itinerary.getPassengers()).get(0).getName());
            }

            // Sets drop duplicates, so a code is reported only when every segment agrees: segments
            // with airline codes A and A give "Airline Code"=A, while A and B leave the key out.
            Set<String> airlineCodes = new HashSet<String>();
            Set<String> flightNumbers = new HashSet<String>();
            for (FlightSegment segment : itinerary.getSegments()) {
                airlineCodes.add(segment.getAirlineCode());
                flightNumbers.add(segment.getFlightNumber());
            }

            if (airlineCodes.size() == 1) {
                properties.put("Airline Code", new ArrayList<String>(airlineCodes).get(0));
            }

            if (flightNumbers.size() == 1) {
                properties.put("Flight Number", new ArrayList<String>(flightNumbers).get(0));
            }

            JalronoTracker.getInstance().trackCleverTapEvent("Add Flight Trip", properties);

            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_add_flight_pnr", properties);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Sends the "Flight SMS Received" event with the same origin and destination rules as a trip
     * addition.
     */
    public static void trackFlightSmsReceived(Context context, FlightItinerary itinerary) {
        try {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("PNR Number", itinerary.getPnr());

            List<FlightSegment> segments = new ArrayList<>(itinerary.getSegments());
            properties.put("Origin", segments.get(0).getDepartAirport());
            properties.put("Origin Code", segments.get(0).getDepartAirportCode());
            properties.put("Leave Date", segments.get(0).getScheduledDeparture());
            List<FlightSegment> onwardSegments = itinerary.getOnwardSegments();
            properties.put("Destination", onwardSegments.get((onwardSegments.size() - 1)).getArriveAirport());
            properties.put("Destination Code", onwardSegments.get((onwardSegments.size() - 1)).getArriveAirportCode());
            if (onwardSegments.size() == 1) {
                properties.put("Airline Code", onwardSegments.get(0).getAirlineCode());
            }
            if (itinerary.isReturn()) {
                List<FlightSegment> returnSegments = itinerary.getReturnSegments();
                properties.put("Return Date", returnSegments.get(0).getScheduledDeparture());
                // A single-segment return leg overwrites any airline code set from a
                // single-segment onward leg, because put replaces the earlier value.
                if (returnSegments.size() == 1) {
                    properties.put("Airline Code", returnSegments.get(0).getAirlineCode());
                }
            }

            JalronoTracker.getInstance().trackCleverTapEvent("Flight SMS Received", properties);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the "Flight Cancel" event plus a Facebook-named tracker event. Origin and destination
     * come from the first and last onward segments, and the return date is added only when there
     * are return segments.
     */
    public static void trackFlightCancellation(Context context, FlightItinerary itinerary) {
        try {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("Type", "Android App");
            List<FlightSegment> onwardSegments = itinerary.getOnwardSegments();
            properties.put("Leave Date", onwardSegments.get(0).getScheduledDeparture());
            properties.put("Origin", onwardSegments.get(0).getDepartAirport());
            properties.put("Origin Code", onwardSegments.get(0).getDepartAirportCode());
            properties.put("Destination", onwardSegments.get(onwardSegments.size() - 1).getArriveAirport());
            properties.put("Destination Code", onwardSegments.get(onwardSegments.size() - 1).getArriveAirportCode());
            List<FlightSegment> returnSegments = itinerary.getReturnSegments();
            if (returnSegments != null && !returnSegments.isEmpty()) {
                properties.put("Return Date", returnSegments.get(0).getScheduledDeparture());
            }

            properties.put("Passengers", itinerary.getPassengers().size());
            properties.put("ProviderId", itinerary.getProviderId());
            // The provider label is added only for that one provider id; a null id is checked
            // first because unboxing null would throw.
            if (itinerary.getProviderId() != null && itinerary.getProviderId() == 12) {
                properties.put("Provider", "Cleartrip");
            }
            properties.put("Booking ID", itinerary.getBookingId());

            // The email comes from the signed-in social user name if it is non-empty, otherwise
            // from the device's primary account name; if both are empty the key is left out.
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getUserName())) {
                properties.put("Email", SocialManager.getInstance().getUserName());
            } else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context))) {
                properties.put("Email", AppUtils.getPrimaryAccountName(context));
            }

            JalronoTracker.getInstance().trackCleverTapEvent("Flight Cancel", properties);
            JalronoTracker.getInstance().trackFacebookEvent(context, "flightCancel", properties);

            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_flight_cancel", properties);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the "Hotel Cancel" event to the main tracker and then to the Facebook, Branch and
     * Crashlytics tracker calls, with the same email fallback as flight cancellation.
     */
    public static void trackHotelCancel(Context context, HotelItinerary itinerary) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Type", "Android App");
            properties.put("City Name", itinerary.getHotel().getCity());
            properties.put("Checkin Date", itinerary.getBooking().getCheckInDate());
            properties.put("Checkout Date", itinerary.getBooking().getCheckOutDate());
            properties.put("Hotel Name", itinerary.getHotel().getName());
            properties.put("Price", itinerary.getBooking().getAmount());
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getUserName())) {
                properties.put("Email", SocialManager.getInstance().getUserName());
            } else if (StringUtils.isNotEmpty(AppUtils.getPrimaryAccountName(context))) {
                properties.put("Email", AppUtils.getPrimaryAccountName(context));
            }

            properties.put("No of rooms", itinerary.getBooking().getRoomCount());
            // Guests are adults plus children, so 2 adults and 1 child report 3.
            properties.put("No of guests", itinerary.getBooking().getAdultCount()
                    + itinerary.getBooking().getChildCount());

            JalronoTracker.getInstance().trackCleverTapEvent("Hotel Cancel", properties);

            if (JalronoTracker.AttributionTarget.MICROMAX == JalronoTracker.getInstance().getAttributionTarget()) {
                JalronoTracker.getInstance().trackKeenEvent("mmx_hotel_cancel", properties);
            }

            JalronoTracker.getInstance().trackFacebookEvent(context, "hotelCancel", properties);
            JalronoTracker.getInstance().trackBranchEvent("hotelCancel", properties);
            JalronoTracker.getInstance().trackCrashlyticsEvent("hotelCancel", properties);
        } catch (Exception e) {
            // Unlike the other methods, a failure here is recorded through Crashlytics rather than
            // silently dropped.
            Crashlytics.logException(e);
        }
    }
}
