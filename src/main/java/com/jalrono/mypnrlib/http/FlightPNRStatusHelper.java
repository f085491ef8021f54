/*
 * Fetches a booking's PNR status JSON, turns it into a FlightItinerary with passengers and
 * segments, and later refreshes the live times and status of those segments. getTripDetail picks
 * one of two getPNRStatusJson variants and hands the response to parseJson. It then copies the
 * caller's name, contact and provider onto the result and sends a valid itinerary through
 * TripSyncHelper. updateFlightStatus works on an itinerary already built: for each segment in its
 * tracking window it fetches a status, picks the matching entry with getFlightStatusSegment and
 * overwrites the segment's times, then stores, syncs and broadcasts.
 */
package com.jalrono.mypnrlib.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.flight.FlightStatus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FlightPNRStatusHelper {

    private static final String TAG = FlightPNRStatusHelper.class.getSimpleName();

    /**
     * Pattern for the first 19 characters of a dateLocal value, year through seconds, with the
     * dash and T quoted as literals; updateFlightStatus parses it in the segment's departure or
     * arrival time zone, so the value is read as airport local time.
     */
    public static final String FORMAT_FLIGHTSTATS = "yyyy'-'MM'-'dd'T'HH:mm:ss";

    /**
     * Convenience overload that passes null for both the token and the indicator, so the request
     * always takes the plain getPNRStatusJson path.
     */
    public static FlightItinerary getTripDetail(Context context, String pnr, Integer providerId, String carrierCode, String firstName, String lastName, String emailOrPhone, Date journeyDate, String sourceCode) throws TripApiException, TripParseException {
        return getTripDetail(context, pnr, providerId, carrierCode, firstName, lastName, emailOrPhone, journeyDate, sourceCode, null, null);
    }

    /**
     * Fetch failures surface as TripApiException and malformed JSON as TripParseException. A
     * parsed trip whose isValid returns false is also rejected with TripApiException and is never
     * sent.
     */
    public static FlightItinerary getTripDetail(Context context, String pnr, Integer providerId, String carrierCode, String firstName, String lastName, String emailOrPhone, Date journeyDate, String sourceCode, String csrfToken, String mpcIndicator) throws TripApiException, TripParseException {
        String response = null;
        //Use the token-based request when both values are present
        if(StringUtils.isNotEmpty(mpcIndicator) && StringUtils.isNotEmpty(csrfToken)) {
            response = FlightPNRStatusHelper.getPNRStatusJson(pnr, carrierCode, firstName, lastName, emailOrPhone, journeyDate, sourceCode, csrfToken, mpcIndicator);
        }else{
            // If either value is empty, even when the other is set, the token is dropped and the
            // plain request is made.
            response = FlightPNRStatusHelper.getPNRStatusJson(pnr, carrierCode, firstName, lastName, emailOrPhone, journeyDate, sourceCode);
        }

        FlightItinerary itinerary = null;
        try {
            // A null or empty body is reported as a connection problem; this exception is not a
            // JSONException, so it passes the catch blocks below unchanged.
            if (StringUtils.isEmpty(response)) {
                throw new TripApiException("Problem connecting to API server for pnr " + pnr);
            }

            itinerary = parseJson(new JSONObject(response));

            //Set input fields on the parsed trip
            itinerary.setEmail(emailOrPhone);
            itinerary.setFirstName(firstName);
            itinerary.setLastName(lastName);
            itinerary.setProviderId(providerId);
        } catch (JSONException e) {
            throw new TripParseException("Problem parsing json API response for pnr " + pnr, e);
        } catch (ParseException e) {
            throw new TripParseException("Problem parsing journeyDate in API response for pnr " + pnr, e);
        }

        // sendTrip is called before returning, so a caller receives the itinerary only after the
        // sync call has been made.
        if(itinerary != null && itinerary.isValid()) {
            new TripSyncHelper(context).sendTrip(itinerary);
        } else {
            throw new TripApiException("Flight Trip is invalid!");
        }

        return itinerary;
    }

    /**
     * Keys read with getString, getLong or getInt are required, and a missing one throws
     * JSONException; keys behind JsonUtils.hasValue are optional and leave the field unset. Every
     * time arrives as epoch milliseconds and is wrapped in a Date directly, with no time-zone
     * conversion.
     */
    public static FlightItinerary parseJson(JSONObject json) throws JSONException, ParseException {
        JSONArray segmentArray = json.getJSONArray("segments");
        JSONArray passengerArray = json.getJSONArray("passengers");

        FlightItinerary itinerary = new FlightItinerary();
        // lastUpdated records the moment of parsing, not any value from the response.
        itinerary.setLastUpdated(new Date(System.currentTimeMillis()));
        itinerary.setPnr(json.getString("pnr"));

        List<FlightPax> passengers = new ArrayList<>();
        // passengers is an array of plain name strings; the payload has no seats, so each seat is
        // cleared.
        for(int i = 0; i < passengerArray.length(); i++) {
            FlightPax pax = new FlightPax();
            pax.setName(passengerArray.getString(i));
            pax.setSeat(null);

            passengers.add(pax);
        }

        // Each passenger gets a back-reference to the itinerary, so both sides of the link agree.
        itinerary.setPassengers(passengers);
        for(FlightPax pax : passengers){
            pax.setFlightItinerary(itinerary);
        }

        List<FlightSegment> segments = new ArrayList<>();
        for(int i = 0; i < segmentArray.length(); i++) {
            FlightSegment segment = new FlightSegment();

            JSONObject segObject = segmentArray.getJSONObject(i);
            // Each segment gets the itinerary's PNR copied in rather than reading one from the
            // segment object.
            segment.setPnr(itinerary.getPnr());
            segment.setOrigin(segObject.getString("origin"));
            segment.setDestination(segObject.getString("destination"));
            segment.setDepartAirportCode(segObject.getString("departAirportCode"));
            segment.setDepartAirport(segObject.getString("departAirport"));
            segment.setDepartureTerminal(segObject.getString("departureTerminal"));
            segment.setDepartTimezone(segObject.getString("departTimezone"));
            segment.setArriveAirportCode(segObject.getString("arriveAirportCode"));
            segment.setArriveAirport(segObject.getString("arriveAirport"));
            segment.setArrivalTerminal(segObject.getString("arrivalTerminal"));
            segment.setArriveTimezone(segObject.getString("arriveTimezone"));
            segment.setAircraft(segObject.getString("aircraft"));
            segment.setAirlineName(segObject.getString("airlineName"));
            segment.setAirlineCode(segObject.getString("airlineCode"));
            segment.setFlightNumber(segObject.getString("flightNumber"));
            segment.setScheduledDeparture(new Date(segObject.getLong("scheduledDeparture")));
            segment.setScheduledArrival(new Date(segObject.getLong("scheduledArrival")));

            // These times and strings may be absent; each is set only when hasValue reports the
            // key present.
            if(JsonUtils.hasValue(segObject, "estimatedDeparture"))
                segment.setEstimatedDeparture(new Date(segObject.getLong("estimatedDeparture")));
            if(JsonUtils.hasValue(segObject, "estimatedArrival"))
                segment.setEstimatedArrival(new Date(segObject.getLong("estimatedArrival")));
            if(JsonUtils.hasValue(segObject, "actualDeparture"))
                segment.setActualDeparture(new Date(segObject.getLong("actualDeparture")));
            if(JsonUtils.hasValue(segObject, "actualArrival"))
                segment.setActualArrival(new Date(segObject.getLong("actualArrival")));
            if(JsonUtils.hasValue(segObject, "checkinWindowStartTime"))
                segment.setWebCheckinStart(new Date(segObject.getLong("checkinWindowStartTime")));
            if(JsonUtils.hasValue(segObject, "checkinWindowEndTime"))
                segment.setWebCheckinEnd(new Date(segObject.getLong("checkinWindowEndTime")));
            if(JsonUtils.hasValue(segObject, "bookingClass"))
                segment.setBookingClass(segObject.getString("bookingClass"));

            // stops is required, unlike the optional fields around it; a missing key fails the
            // whole parse.
            segment.setStops(segObject.getInt("stops"));

            if(JsonUtils.hasValue(segObject, "checkinUrl"))
                segment.setCheckinUrl(segObject.getString("checkinUrl"));
            if(JsonUtils.hasValue(segObject, "airlinePhone"))
                segment.setAirlinePhone(segObject.getString("airlinePhone"));

            segment.setFlightItinerary(itinerary);
            segments.add(segment);
        }

        // Order comes from FlightSegment's own compareTo, so segments are stored in that order
        // whatever their order in the array.
        Collections.sort(segments);
        itinerary.setSegments(segments);

        return itinerary;
    }

    /**
     * The plain request puts null in the URL's indicator slot and sends no token. Any exception
     * from building the URL or fetching is wrapped in TripApiException; a null response is
     * returned as is and left to getTripDetail's emptiness check.
     */
    protected static String getPNRStatusJson(String pnr, String carrierCode, String firstName, String lastName, String emailOrPhoneNumber, Date journeyDate, String sourceCode) throws TripApiException {
        String response = null;
        //Get PNR status from API
        try {
            response = CacheManager.getInstance().fetch(String.class, UrlBuilder.getFlightPnrStatusUrl(pnr, carrierCode, firstName, lastName, emailOrPhoneNumber, journeyDate, sourceCode, null), 3);
        } catch (Exception e) {
            throw new TripApiException("Problem fetching response for pnr " + pnr, e);
        }

        return response;
    }

    /**
     * The indicator goes into the URL and the CSRF token is passed to CacheManager with the
     * DEFAULT cache policy; failures are wrapped as in the plain variant.
     */
    protected static String getPNRStatusJson(String pnr, String carrierCode, String firstName, String lastName, String emailOrPhoneNumber, Date journeyDate, String sourceCode, String csrfToken, String mpcIndicator) throws TripApiException {
        String response = null;
        //Get PNR status from API
        try {
            response = CacheManager.getInstance().fetch(String.class, UrlBuilder.getFlightPnrStatusUrl(pnr, carrierCode, firstName, lastName, emailOrPhoneNumber, journeyDate, sourceCode, mpcIndicator), CacheManager.CachePolicy.DEFAULT, csrfToken, new int[]{3});
        } catch (Exception e) {
            throw new TripApiException("Problem fetching response for pnr " + pnr, e);
        }

        return response;
    }

    /**
     * Never throws. A failed fetch, a missing flightStatuses or operationalTimes key, or a
     * dateLocal shorter than 19 characters is printed and ends the whole update. Later segments
     * are then left untouched and nothing is saved, though lastUpdated has already changed on the
     * in-memory object.
     */
    public static void updateFlightStatus(FlightItinerary itinerary) {
        try {
            boolean tripUpdated = false;

            itinerary.setLastUpdated(new Date(System.currentTimeMillis()));

            for(FlightSegment segment : itinerary.getSegments()) {
                // Segments outside the window are not fetched and keep their stored times.
                if(segment.isWithinTrackingWindow()) {
                    String url = UrlBuilder.getTrackFlightByNumberUrl(segment.getAirlineCode(), segment.getFlightNumber(), segment.getScheduledDeparture());
                    String response = CacheManager.getInstance().fetch(String.class, url);
                    JSONObject responseObject = new JSONObject(response);

                    JSONArray statusArray = responseObject.getJSONArray("flightStatuses");

                    JSONObject flightStatus = getFlightStatusSegment(statusArray, segment);
                    if(flightStatus != null) {
                        JSONObject operationalTimes = flightStatus.getJSONObject("operationalTimes");
                        if(operationalTimes != null) {
                            Date scheduledGateDeparture = null;
                            if(JsonUtils.hasValue(operationalTimes, "scheduledGateDeparture")) {
                                JSONObject scheduledObj = operationalTimes.getJSONObject("scheduledGateDeparture");
                                // substring(0, 19) keeps year through seconds, exactly what
                                // FORMAT_FLIGHTSTATS describes, and drops anything after the
                                // seconds; the segment's departure zone turns it into an absolute
                                // Date.
                                scheduledGateDeparture = DateUtils.parseDate(scheduledObj.getString("dateLocal").substring(0, 19), FORMAT_FLIGHTSTATS, segment.getDepartTimezone());
                            }

                            // A status whose scheduled gate departure differs from the segment's
                            // own schedule is treated as a different flight and skipped without
                            // marking the trip updated; a status with no scheduled time is
                            // accepted.
                            if(scheduledGateDeparture != null && !scheduledGateDeparture.equals(segment.getScheduledDeparture()))
                                continue;

                            // This is set before any field is read, so a matched status counts as
                            // an update even when it carries no times and only the status changes.
                            tripUpdated = true;
                            if(JsonUtils.hasValue(operationalTimes, "actualGateDeparture")) {
                                JSONObject actualDepartObj = operationalTimes.getJSONObject("actualGateDeparture");
                                Date actualDeparture = DateUtils.parseDate(actualDepartObj.getString("dateLocal").substring(0, 19), FORMAT_FLIGHTSTATS, segment.getDepartTimezone());
                                segment.setActualDeparture(actualDeparture);
                            }

                            if(JsonUtils.hasValue(operationalTimes, "actualGateArrival")) {
                                JSONObject actualArriveObj = operationalTimes.getJSONObject("actualGateArrival");
                                // Arrival times are parsed in the arrival zone and departure times
                                // in the departure zone.
                                Date actualArrival = DateUtils.parseDate(actualArriveObj.getString("dateLocal").substring(0, 19), FORMAT_FLIGHTSTATS, segment.getArriveTimezone());
                                segment.setActualArrival(actualArrival);
                            }

                            if(JsonUtils.hasValue(operationalTimes, "estimatedGateDeparture")) {
                                JSONObject estimatedDepartObj = operationalTimes.getJSONObject("estimatedGateDeparture");
                                Date estimatedDeparture = DateUtils.parseDate(estimatedDepartObj.getString("dateLocal").substring(0, 19), FORMAT_FLIGHTSTATS, segment.getDepartTimezone());
                                segment.setEstimatedDeparture(estimatedDeparture);
                            }

                            if(JsonUtils.hasValue(operationalTimes, "estimatedGateArrival")) {
                                JSONObject estimatedArriveObj = operationalTimes.getJSONObject("estimatedGateArrival");
                                Date estimatedArrival = DateUtils.parseDate(estimatedArriveObj.getString("dateLocal").substring(0, 19), FORMAT_FLIGHTSTATS, segment.getArriveTimezone());
                                segment.setEstimatedArrival(estimatedArrival);
                            }

                            segment.setFlightStatus(FlightStatus.parseStatus(flightStatus.getString("status")));
                        }
                    }
                }
            }

            // Nothing is written or broadcast unless at least one segment matched. Failures in
            // storing, syncing or broadcasting are caught here and only printed.
            if(tripUpdated) {
                try {
                    OrmDatabaseHelper.getInstance(MyPNR.getInstance().getAppContext()).getFlightItineraryDao().update(itinerary);

                    // Only BOOKING itineraries go through TripSyncHelper; other types are only
                    // updated in the database.
                    if(itinerary.getType() == FlightItinerary.Type.BOOKING) {
                        new TripSyncHelper(MyPNR.getInstance().getAppContext()).sendTrip(itinerary);
                    }

                    // The broadcast is sent after the database update, so listeners that reload
                    // trips see the new times.
                    LocalBroadcastManager.getInstance(MyPNR.getInstance().getAppContext()).sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With more than one status, returns the first one whose departure and arrival FS codes match
     * the segment's airport codes, ignoring case, or null if none match. With exactly one, it is
     * returned without checking airports. With none, returns null.
     */
    private static JSONObject getFlightStatusSegment(JSONArray statusArray, FlightSegment segment) throws JSONException {
        JSONObject flightStatus = null;
        if(statusArray.length() > 1) {
            for(int i = 0; i < statusArray.length(); i++) {
                flightStatus = statusArray.getJSONObject(i);
                String departAirport = flightStatus.getString("departureAirportFsCode");
                String arriveAirport = flightStatus.getString("arrivalAirportFsCode");

                if(departAirport.equalsIgnoreCase(segment.getDepartAirportCode()) && arriveAirport.equalsIgnoreCase(segment.getArriveAirportCode())) {
                    return flightStatus;
                }
            }
            return null;
        } else if(statusArray.length() == 1) {
            flightStatus = statusArray.getJSONObject(0);
        }

        return flightStatus;
    }
}
