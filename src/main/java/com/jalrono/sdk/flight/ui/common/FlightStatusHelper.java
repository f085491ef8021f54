/*
 * Refreshes live status for the tracked segments of a flight itinerary and maps status values to
 * display colors. updateFlightStatus fetches one status response per segment that needs tracking
 * and picks that segment's entry with findMatchingStatus. It then writes the schedule check,
 * actual and estimated times, delay and status code onto the segment. On a segment's first update
 * it also copies terminals, airports, airline and flight number, using findFieldByCode to look
 * names up in the response appendix. Booking itineraries with at least one refreshed segment are
 * then saved through ItineraryStore.
 */
package com.jalrono.sdk.flight.ui.common;

import android.content.Context;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.FlightStatus;
import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;
import com.jalrono.sdk.flight.ui.FlightResources;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightStatusHelper {
    private static final String TAG = FlightStatusHelper.class.getSimpleName();

    /**
     * A, L and S map to the confirmation color; C, D, NO and DN map to the cancel color; every
     * other value maps to the light black text color.
     */
    public static int getStatusColor(FlightStatus status) {
        switch (status) {
            case A:
            case L:
            case S:
                return FlightResources.Color.ifl_confirmation_color;
            case C:
            case D:
            case NO:
            case DN:
                return FlightResources.Color.ifl_cancel_color;
            default:
                return FlightResources.Color.ifl_text_light_black_color;
        }
    }

    public static void updateFlightStatus(Context context, FlightItinerary flight) {
        // A single try wraps the whole loop, so the first network or JSON failure stops processing
        // of all later segments and skips the save. Segments already handled keep their changes.
        try {

            // The timestamp is set before any fetch, so it changes even when nothing is refreshed
            // or the update fails.
            flight.setLastUpdated(new Date(System.currentTimeMillis()));
            boolean updated = false;
            // Format the scheduled departure in desired format
            for (FlightSegment segment : flight.getSegments()) {
                if (!segment.isTrackingRequired())
                    continue;

                String url = FlightUrlBuilder.buildTrackNumberUrl(
                        context, segment.getAirlineCode(), segment.getFlightNumber(),
                        DateUtils.formatDateOrNull(
                                segment.getScheduledDeparture(), "yyyyMMddhhmm"));


                // The response must hold a flightStatuses array and an appendix with airports and
                // airlines arrays; getJSONArray throws when any of them is missing.
                String response = NetworkClient.getInstance().fetch(String.class, url);
                JSONObject jsonResponse = new JSONObject(response);

                JSONArray stausArray = jsonResponse.getJSONArray("flightStatuses");
                JSONObject appendix = jsonResponse.getJSONObject("appendix");
                JSONArray airportArray = appendix.getJSONArray("airports");
                JSONArray airlineArray = appendix.getJSONArray("airlines");


                JSONObject matchedStatus = findMatchingStatus(stausArray, segment);

                if (matchedStatus == null)
                    continue;

                JSONObject operationalTimes = matchedStatus.optJSONObject("operationalTimes");

                if (operationalTimes == null)
                    continue;

                Date scheduledDepature = null;
                if (JsonUtils.hasValue(operationalTimes, "scheduledGateDeparture")) {

                    scheduledDepature = DateUtils.parseDate(operationalTimes.getJSONObject("scheduledGateDeparture")
                                    .getString("dateLocal").substring(0, 19), // to have only upto seconds precision
                            "yyyy'-'MM'-'dd'T'HH:mm:ss",
                            segment.getDepartTimezone());
                }

                // Status data is applied only when the reported scheduled gate departure equals
                // the segment's own scheduled departure, to the second, in the depart time zone. A
                // missing or different time marks delay info unavailable and leaves the rest of
                // the segment untouched.
                if ((scheduledDepature == null) || !scheduledDepature.equals(segment.getScheduledDeparture())) {
                    segment.setDelayInfoAvailable(false);
                    continue;
                } else {
                    segment.setDelayInfoAvailable(true);
                }

                // Departure times are parsed in the depart time zone and arrival times in the
                // arrive time zone, because the 19-character cut leaves no offset in the string. A
                // shorter string makes substring throw and ends the whole update.
                if (JsonUtils.hasValue(operationalTimes, "actualGateDeparture")) {
                    segment.setActualDeparture(DateUtils.parseDate(operationalTimes.getJSONObject("actualGateDeparture")
                                    .getString("dateLocal").substring(0, 19), // to have only upto seconds precision
                            "yyyy'-'MM'-'dd'T'HH:mm:ss",
                            segment.getDepartTimezone()));
                }

                if (JsonUtils.hasValue(operationalTimes, "actualGateArrival")) {
                    segment.setActualArrival(DateUtils.parseDate(operationalTimes.getJSONObject("actualGateArrival")
                                    .getString("dateLocal").substring(0, 19), // to have only upto seconds precision
                            "yyyy'-'MM'-'dd'T'HH:mm:ss",
                            segment.getArriveTimezone()));
                }

                if (JsonUtils.hasValue(operationalTimes, "estimatedGateDeparture")) {
                    segment.setEstimatedDeparture(DateUtils.parseDate(operationalTimes.getJSONObject("estimatedGateDeparture")
                                    .getString("dateLocal").substring(0, 19), // to have only upto seconds precision
                            "yyyy'-'MM'-'dd'T'HH:mm:ss",
                            segment.getDepartTimezone()));
                }

                if (JsonUtils.hasValue(operationalTimes, "estimatedGateArrival")) {
                    segment.setEstimatedArrival(DateUtils.parseDate(operationalTimes.getJSONObject("estimatedGateArrival")
                                    .getString("dateLocal").substring(0, 19), // to have only upto seconds precision
                            "yyyy'-'MM'-'dd'T'HH:mm:ss",
                            segment.getArriveTimezone()));
                }

                // if there no delays the api will not have that node
                segment.setDelay(0);

                // When both delay fields are present the arrival delay overwrites the departure
                // delay, so departure 15 and arrival 20 leave a delay of 20.
                if (JsonUtils.hasValue(matchedStatus, "delays")) {
                    JSONObject delays = matchedStatus.getJSONObject("delays");
                    if (JsonUtils.hasValue(delays, "departureGateDelayMinutes")) {
                        segment.setDelay(delays.getInt("departureGateDelayMinutes"));
                    }
                    if (JsonUtils.hasValue(delays, "arrivalGateDelayMinutes")) {
                        segment.setDelay(delays.getInt("arrivalGateDelayMinutes"));
                    }
                }

                segment.setFlightStatusCode(matchedStatus.getString("status"));


                // Descriptive fields are copied only once per segment; later refreshes update only
                // times, delay and status.
                if (!segment.isUpdated()) {
                    // set airports, airline and flight number
                    if (JsonUtils.hasValue(matchedStatus, "airportResources")) {
                        JSONObject airportResources = matchedStatus.getJSONObject("airportResources");

                        if (JsonUtils.hasValue(airportResources, "departureTerminal")) {
                            segment.setDepartureTerminal(airportResources.getString("departureTerminal"));
                        }
                        if (JsonUtils.hasValue(airportResources, "arrivalTerminal")) {
                            segment.setArrivalTerminal(airportResources.getString("arrivalTerminal"));
                        }
                    }

                    // Airport and airline names come from the appendix arrays, and an unmatched
                    // code sets an empty name.
                    if (JsonUtils.hasValue(matchedStatus, "arrivalAirportFsCode")) {
                        segment.setArriveAirportCode(matchedStatus.getString("arrivalAirportFsCode"));
                        segment.setArriveAirport(findFieldByCode(airportArray, segment.getArriveAirportCode(), "iata", "name"));
                    }

                    if (JsonUtils.hasValue(matchedStatus, "departureAirportFsCode")) {
                        segment.setDepartAirportCode(matchedStatus.getString("departureAirportFsCode"));
                        segment.setDepartAirport(findFieldByCode(airportArray, segment.getDepartAirportCode(), "iata", "name"));
                    }

                    if (JsonUtils.hasValue(matchedStatus, "carrierFsCode")) {
                        segment.setAirlineCode(matchedStatus.getString("carrierFsCode"));
                        segment.setAirlineName(findFieldByCode(airlineArray, segment.getAirlineCode(), "iata", "name"));
                    }

                    if (JsonUtils.hasValue(matchedStatus, "flightNumber")) {
                        segment.setFlightNumber(matchedStatus.getString("flightNumber"));
                    }

                    segment.setUpdated(true);
                }
                // Reached only by segments that passed the match, operational-times and schedule
                // checks above.
                updated = true;
            }

            // Only booking itineraries are saved; other types keep the changes in memory only.
            if (updated && (flight.getType() == FlightItinerary.Type.BOOKING)) {
                new ItineraryStore(context).saveItinerary(flight);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * With several entries, the one whose departure and arrival airport codes equal the segment's,
     * ignoring case, is chosen; if none match, the result is null. With one entry, that entry is
     * used without checking codes. An empty array makes getJSONObject(0) throw, which ends the
     * whole update through the outer catch.
     */
    private static JSONObject findMatchingStatus(JSONArray stausArray, FlightSegment segment) throws JSONException {
        JSONObject matchedStatus;
        if (stausArray.length() > 1) {
            // Find out matching status
            matchedStatus = null;
            for (int i = 0; i < stausArray.length(); i++) {
                JSONObject eachStatus = stausArray.getJSONObject(i);
                if (eachStatus.getString("departureAirportFsCode").equalsIgnoreCase(segment.getDepartAirportCode()) &&
                        eachStatus.getString("arrivalAirportFsCode").equalsIgnoreCase(segment.getArriveAirportCode())) {
                    matchedStatus = eachStatus;
                    break;
                }
            }
        } else {
            matchedStatus = stausArray.getJSONObject(0);

        }

        return matchedStatus;
    }

    /**
     * Scans linearly, comparing codeField with code while ignoring case. Returns field from the
     * first match, or an empty string when none matches. A null code throws a
     * NullPointerException.
     */
    private static String findFieldByCode(JSONArray array, String code, String codeField, String field) throws JSONException {

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (code.equalsIgnoreCase(obj.getString(codeField))) {
                return obj.getString(field);
            }
        }
        return "";
    }


}
