/*
 * Turns each poll's JSON for a flight search into a FlightPollResponse, adding new results to the
 * map taken from the previous poll's response. One-way searches read each provider's "outR" block
 * into FlightResults keyed by fare key. Return searches read "comR" grouped fares into outbound
 * results that each hold inbound results. Before flights are built, airport and airline codes
 * missing from the search response's lookup maps are fetched and put into those maps, which
 * parseFlight then reads. The two SimpleDateFormat fields are shared by every parse, and
 * SimpleDateFormat is not thread-safe, so one helper should not parse on several threads at once.
 */
package com.jalrono.sdk.flight.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.entity.Airline;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.Flight;
import com.jalrono.sdk.flight.base.entity.FlightCombination;
import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.FlightPollResponse;
import com.jalrono.sdk.flight.base.entity.FlightResult;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.InboundFlightResult;
import com.jalrono.sdk.flight.base.entity.OneWayFlightPollResponse;
import com.jalrono.sdk.flight.base.entity.OutboundFlightResult;
import com.jalrono.sdk.flight.base.entity.Provider;
import com.jalrono.sdk.flight.base.entity.ReturnFlightPollResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one search response: its request decides one-way or return parsing,
 * and its airport, airline and provider maps are read and extended while parsing.
 */
public class FlightPollHelper {

    public static final String TAG = FlightPollHelper.class.getSimpleName();

    private Context context;
    private FlightSearchRequest request;
    private FlightSearchResponse response;
    /**
     * Renders only the day part of a departure base date, in the device's default time zone since
     * none is set on it.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parses the day, the "HH:mm" departure time and the departure airport's time-zone display
     * name back into an absolute Date.
     */
    private SimpleDateFormat dateTimeFormat;

    /**
     * The request is read from the search response, so the response must already carry it.
     */
    public FlightPollHelper(Context context, FlightSearchResponse flightSearchResponse) {
        this.context = context;
        this.request = flightSearchResponse.getRequest();
        this.response = flightSearchResponse;
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm z", Locale.ENGLISH);
    }

    /**
     * Returns null when the poll JSON lacks "providers" or "results". previousResponse is null on
     * the first poll; after that it must be the response type matching request.isReturnSearch(),
     * or the cast throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public FlightPollResponse parseResponse(
            FlightPollResponse previousResponse, JSONObject data) {
        FlightPollResponse pollResponse = null;
        if (JsonUtils.has(data, "providers") &&
                JsonUtils.has(data, "results")) {
            if (request.isReturnSearch()) {
                pollResponse = parseReturnResponse(
                        (ReturnFlightPollResponse) previousResponse, data);
            } else {
                OneWayFlightPollResponse previousOneWayResponse =
                        (OneWayFlightPollResponse) previousResponse;

                // Init Flight Results
                Map<String, FlightResult> fareKeyToFlightResult = null;
                // Later polls take the map from the previous response and add to it, so fare keys
                // already parsed are reused and only gain new fares.
                if (previousOneWayResponse == null) {
                    fareKeyToFlightResult = new HashMap<>();
                } else {
                    fareKeyToFlightResult = previousOneWayResponse.getFareKeyToFlightResult();
                }

                // Parse Flight Schedules & Fares
                JSONObject results = JsonUtils.getJsonObject(data, "results");
                Iterator<String> iterator = results.keys();
                while (iterator.hasNext()) {
                    // Keys of "results" are decimal provider IDs; a non-numeric key throws
                    // NumberFormatException out of this method.
                    int providerId = Integer.parseInt(iterator.next());
                    Provider provider = response.getProviderIdToProvider().get(providerId);
                    JSONObject resultData = JsonUtils.getJsonObject(
                            JsonUtils.getJsonObject(results, Integer.toString(providerId)),
                            "outR");
                    // A provider with no "outR" block in this poll contributes nothing.
                    if (resultData == null) {
                        continue;
                    }
                    Date departDate = request.getDepartDate();
                    JSONObject flights = JsonUtils.getJsonObject(resultData, "flights");
                    // Must run before parseFlightResults: parseFlight throws FlightParseException
                    // for any segment whose airports are not in the map, and that fare key is then
                    // dropped.
                    fetchUnknownAirportsAndAirlines(flights);
                    fareKeyToFlightResult = parseFlightResults(fareKeyToFlightResult,
                            departDate,
                            provider,
                            flights,
                            JsonUtils.getJsonObject(resultData, "fares"));
                }
                new StringBuilder("Flight Results: ").append(fareKeyToFlightResult.size());

                // Completed Providers
                JSONArray completedProviderIds = JsonUtils.getJsonArray(data, "providers");
                // Built from this poll's "providers" array alone.
                Set<Provider> completedProviders = parseProviders(completedProviderIds);
                OneWayFlightPollResponse oneWayPollResponse =
                        new OneWayFlightPollResponse(previousOneWayResponse);
                oneWayPollResponse.setFareKeyToFlightResult(fareKeyToFlightResult);
                oneWayPollResponse.setFlightSearchResponse(response);
                oneWayPollResponse.setCompletedProviders(completedProviders);
                pollResponse = oneWayPollResponse;
            }
        }
        return pollResponse;
    }

    /**
     * Expects results[providerId].comR with "flights" and "groupedFares", where groupedFares maps
     * an outbound fare key to an object mapping inbound fare keys to fare objects. Each outbound
     * key gets one OutboundFlightResult and each inbound key under it one InboundFlightResult;
     * later fares for the same pair are added to the existing inbound result.
     */
    private ReturnFlightPollResponse parseReturnResponse(
            ReturnFlightPollResponse returnPollResponse,
            JSONObject data) {
        Map<String, OutboundFlightResult> outboundFareKeyToOutboundFlightResult = null;
        if (returnPollResponse == null) {
            outboundFareKeyToOutboundFlightResult = new HashMap<>();
        } else {
            outboundFareKeyToOutboundFlightResult = returnPollResponse
                    .getOutboundFareKeyToOutboundFlightResult();
        }

        JSONObject results = JsonUtils.getJsonObject(data, "results");
        Iterator<String> iterator = results.keys();
        while (iterator.hasNext()) {
            int providerId = Integer.parseInt(iterator.next());
            Provider provider = response.getProviderIdToProvider().get(providerId);
            // The provider ID must be in the search response's provider map, since the provider's
            // own ID is read back here to find its block.
            JSONObject resultData = JsonUtils.getJsonObject(
                    JsonUtils.getJsonObject(results, Integer.toString(provider.getId())),
                    "comR");
            if (resultData != null) {
                JSONObject flights = JsonUtils.getJsonObject(resultData, "flights");
                fetchUnknownAirportsAndAirlines(flights);
                JSONObject groupedFares = JsonUtils.getJsonObject(resultData, "groupedFares");
                Iterator<String> groupedFaresIterator = groupedFares.keys();
                while (groupedFaresIterator.hasNext()) {
                    String outboundFareKey = groupedFaresIterator.next();
                    OutboundFlightResult outboundFlightResult =
                            outboundFareKeyToOutboundFlightResult.get(outboundFareKey);
                    // Outbound flights are parsed once per key. If parsing fails, the whole
                    // inbound group for that key is skipped and nothing is stored, so the key is
                    // tried again on the next poll.
                    if (outboundFlightResult == null) {
                        String[] outbountflightSegments = outboundFareKey.split("\\*");
                        List<Flight> outboundFlights = null;
                        try {
                            outboundFlights = parseFlights(request.getDepartDate(),
                                    outbountflightSegments,
                                    flights);
                        } catch (FlightParseException e) {
                            e.getMessage();
                            continue;
                        }
                        FlightCombination outboundFlightCombination =
                                new FlightCombination(outboundFlights);
                        outboundFlightResult = new OutboundFlightResult(outboundFlightCombination);
                        outboundFareKeyToOutboundFlightResult
                                .put(outboundFareKey, outboundFlightResult);
                    }
                    // Process Inbound Flight Results
                    JSONObject inboundFares = JsonUtils.getJsonObject(groupedFares, outboundFareKey);
                    Iterator<String> inboundFaresIterator = inboundFares.keys();
                    while (inboundFaresIterator.hasNext()) {
                        String inboundFareKey = inboundFaresIterator.next();
                        JSONObject fare = JsonUtils.getJsonObject(inboundFares, inboundFareKey);
                        // A round-trip fare key joins both legs with "+", e.g. outbound
                        // "A-B-XY1*B-C-XY2" and inbound "C-A-XY3" give "A-B-XY1*B-C-XY2+C-A-XY3".
                        FlightFare flightFare =
                                parseFare(provider, outboundFareKey + "+" +
                                        inboundFareKey, fare);
                        InboundFlightResult inboundFlightResult =
                                outboundFlightResult.getInboundFareKeyToFlightResult()
                                        .get(inboundFareKey);
                        // A new inbound result receives its first fare through the constructor; an
                        // existing one only gains this fare.
                        if (inboundFlightResult == null) {
                            String inbountflightSegments[] = inboundFareKey.split("\\*");
                            List<Flight> inboundFlights = null;
                            try {
                                // Inbound segment times start from the return date rather than the
                                // depart date.
                                inboundFlights = parseFlights(request.getReturnDate(),
                                        inbountflightSegments,
                                        flights);
                            } catch (FlightParseException e) {
                                e.getMessage();
                                // Skips only this inbound key; the fare parsed above for it is
                                // dropped.
                                continue;
                            }
                            FlightCombination inboundFlightCombination =
                                    new FlightCombination(inboundFlights);
                            inboundFlightResult =
                                    new InboundFlightResult(inboundFlightCombination,
                                            outboundFlightResult,
                                            flightFare);
                            outboundFlightResult.addInboundFlightResult(inboundFlightResult);
                        } else {
                            inboundFlightResult.addFlightFare(flightFare);
                        }
                    }
                }
            }
        }

        // Copies each inbound list, then clears it and refills it from the copy. The copy is
        // needed because clearing first would empty the very list being added back.
        for (OutboundFlightResult outboundFlightResult :
                outboundFareKeyToOutboundFlightResult.values()) {
            List<InboundFlightResult> inboundFlightResults = new ArrayList<>(outboundFlightResult
                    .getInboundFlightResults());
            outboundFlightResult.getInboundFlightResults().clear();
            outboundFlightResult.getInboundFlightResults().addAll(inboundFlightResults);
        }

        // Handled the same way as in the one-way path.
        JSONArray completedProviderIds = JsonUtils.getJsonArray(data, "providers");
        Set<Provider> completedProviders = parseProviders(completedProviderIds);

        ReturnFlightPollResponse returnFlightPollResponse =
                new ReturnFlightPollResponse(returnPollResponse);
        returnFlightPollResponse.setOutboundFareKeyToOutboundFlightResult(
                outboundFareKeyToOutboundFlightResult);
        returnFlightPollResponse.setFlightSearchResponse(response);
        returnFlightPollResponse.setCompletedProviders(completedProviders);
        new StringBuilder("Poll: ").append(returnFlightPollResponse.getPollNumber())
                .append(", Flight Results: ").append(outboundFareKeyToOutboundFlightResult.size())
                .append(", Completed Providers: ").append(TextUtils.join(", ", completedProviders));

        return returnFlightPollResponse;
    }

    /**
     * Maps each provider ID in the array to its Provider from the search response. An entry that
     * is not an int is logged and skipped, and duplicate IDs collapse in the HashSet.
     */
    private Set<Provider> parseProviders(JSONArray providerIds) {
        Set<Provider> completedProviders = new HashSet<>();
        for (int i = 0; i < providerIds.length(); i++) {
            try {
                int providerId = providerIds.getInt(i);
                Provider completedProvider = response.getProviderIdToProvider().get(providerId);
                completedProviders.add(completedProvider);
                new StringBuilder("Completed: ").append(completedProvider.getName())
                        .append(" (").append(completedProvider.getId()).append(")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return completedProviders;
    }

    /**
     * "fares" maps each fare key to an array, and only the array's first object is used as this
     * provider's fare. A key seen in an earlier poll or from another provider reuses its
     * FlightResult and just gains a fare. A key whose flights fail to parse is skipped without
     * being stored.
     */
    private Map<String, FlightResult> parseFlightResults(
            Map<String, FlightResult> fareKeyToFlightResult, Date departDate,
            Provider provider,
            JSONObject allFlightSchedules,
            JSONObject fares) {
        long begin = System.currentTimeMillis();
        Iterator<String> iterator = fares.keys();
        while (iterator.hasNext()) {
            try {
                String fareKey = iterator.next();
                FlightResult flightResult = fareKeyToFlightResult.get(fareKey);
                if (flightResult == null) {
                    String[] flightSegments = fareKey.split("\\*");
                    List<Flight> flights = null;
                    try {
                        flights = parseFlights(departDate, flightSegments, allFlightSchedules);
                    } catch (FlightParseException e) {
                        e.getMessage();
                        continue;
                    }
                    FlightCombination flightCombination = new FlightCombination(flights);
                    flightResult = new FlightResult(flightCombination);
                    fareKeyToFlightResult.put(fareKey, flightResult);
                }
                // An empty or malformed fare array throws JSONException, caught below, so this
                // provider's fare for the key is dropped.
                FlightFare flightFare = parseFare(provider, fareKey,
                        JsonUtils.getJsonArray(fares, fareKey).getJSONObject(0));
                flightResult.addFlightFare(flightFare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new StringBuilder("parseFlightResults took: ").append(System.currentTimeMillis() - begin);
        return fareKeyToFlightResult;
    }

    /**
     * Reads the short-keyed fare fields, with missing integers taken as 0. When "tf" is absent,
     * the fare is derived as base + taxes + fee - discount; e.g. bf 5000, t 800, f 200, d 300
     * gives 5700. "ttf", "e" and "tb" are read independently and not derived.
     */
    private static FlightFare parseFare(Provider provider, String fareKey, JSONObject jsonObject) {
        FlightFare flightFare = new FlightFare(provider, fareKey);
        flightFare.setBase(JsonUtils.getInteger(jsonObject, "bf", 0));
        flightFare.setTaxes(JsonUtils.getInteger(jsonObject, "t", 0));
        flightFare.setFee(JsonUtils.getInteger(jsonObject, "f", 0));
        flightFare.setDiscount(JsonUtils.getInteger(jsonObject, "d", 0));
        flightFare.setBurnAmount(JsonUtils.getInteger(jsonObject, "b", 0));
        flightFare.setTotalBurnAmount(JsonUtils.getInteger(jsonObject, "tb", 0));
        Integer fare = JsonUtils.getInteger(jsonObject, "tf");
        if (fare == null) {
            fare = flightFare.getBase() + flightFare.getTaxes() + flightFare.getFee() -
                    flightFare.getDiscount();
        }
        flightFare.setFare(fare);
        flightFare.setTotalFare(JsonUtils.getInteger(jsonObject, "ttf", 0));
        flightFare.setEarnAmount(JsonUtils.getInteger(jsonObject, "e", 0));
        flightFare.setScore(JsonUtils.getDouble(jsonObject, "r"));
        flightFare.setRefundType(
                FlightFare.RefundType.parseRefundType(JsonUtils.getString(jsonObject, "rt")));
        flightFare.setProviderFareKey(JsonUtils.getString(jsonObject, "pk"));
        return flightFare;
    }

    /**
     * Flight keys have the form DEP-ARR-XX123. The first two tokens are airport codes and the
     * first two characters of the third are the airline code. A key with fewer than three tokens,
     * or a third token shorter than two characters, throws out of this method. TreeSets keep the
     * codes unique and sorted, so each missing code is requested once.
     */
    @SuppressWarnings("unchecked")
    private void fetchUnknownAirportsAndAirlines(JSONObject allFlights) {
        Set<String> unknownAirportCodes = new TreeSet<String>();
        Set<String> unknownAirlineCodes = new TreeSet<String>();
        Iterator<String> iterator = allFlights.keys();
        while (iterator.hasNext()) {
            String flightKey = iterator.next();
            String[] tokens = flightKey.split("-");
            String departAirportCode = tokens[0];
            if (!response.getAirportCodeToAirport().containsKey(departAirportCode)) {
                unknownAirportCodes.add(departAirportCode);
            }
            String arriveAirportCode = tokens[1];
            if (!response.getAirportCodeToAirport().containsKey(arriveAirportCode)) {
                unknownAirportCodes.add(arriveAirportCode);
            }
            String airlineCode = tokens[2].substring(0, 2);
            if (!response.getAirlineCodeToAirline().containsKey(airlineCode)) {
                unknownAirlineCodes.add(airlineCode);
            }
        }
        if (!unknownAirportCodes.isEmpty()) {
            new StringBuilder("New Airports: ").append(unknownAirportCodes);
            try {
                // Runs synchronously on the calling thread. An IOException skips the whole batch,
                // and codes still missing afterwards make their segments fail to parse.
                JSONObject airports = NetworkClient.getInstance().get(JSONObject.class,
                        FlightUrlBuilder.buildAirportContentUrl(context, new ArrayList(unknownAirportCodes)));
                Iterator<String> keys = airports.keys();
                while (keys.hasNext()) {
                    String airportCode = keys.next();
                    try {
                        JSONObject airportJson = JsonUtils.getJsonObject(airports, airportCode);
                        Airport airport = new Airport();
                        airport.setCode(JsonUtils.getString(airportJson, "iataCode"));
                        airport.setName(JsonUtils.getString(airportJson, "airportName"));
                        airport.setCity(JsonUtils.getString(airportJson, "cityName"));
                        // For an unrecognised zone ID, TimeZone.getTimeZone returns GMT, and that
                        // would shift every time parsed for this airport.
                        airport.setTimeZone(TimeZone.getTimeZone(JsonUtils.getString(airportJson,
                                "timeZone")));
                        // Stored under the entry's "iataCode" value, not under the key of the
                        // response object.
                        response.getAirportCodeToAirport().put(airport.getCode(), airport);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!unknownAirlineCodes.isEmpty()) {
            new StringBuilder("New Airlines: ").append(unknownAirlineCodes);
            try {
                JSONObject airlines = NetworkClient.getInstance().get(JSONObject.class,
                        FlightUrlBuilder.buildAirlineContentUrl(context, new ArrayList(unknownAirlineCodes)));
                Iterator<String> keys = airlines.keys();
                while (keys.hasNext()) {
                    String airlineCode = keys.next();
                    try {
                        JSONObject airlineJson = JsonUtils.getJsonObject(airlines, airlineCode);
                        Airline airline = new Airline();
                        airline.setCode(JsonUtils.getString(airlineJson, "code"));
                        airline.setName(JsonUtils.getString(airlineJson, "name"));
                        // A missing "lowcost" flag counts as FULL_SERVICE.
                        airline.setType(JsonUtils.getBoolean(airlineJson, "lowcost", false) ?
                                Airline.Type.LOW_COST : Airline.Type.FULL_SERVICE);
                        response.getAirlineCodeToAirline().put(airline.getCode(), airline);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the segments in order, giving each later segment the previous segment's arrival as
     * its base date, so connecting legs can roll past midnight. Any segment that fails fails the
     * whole list. A segment key with no schedule string gives null scheduleData, which makes
     * parseFlight throw.
     */
    private List<Flight> parseFlights(
            Date initialDepartDate, String[] flightSegments, JSONObject allFlights)
            throws FlightParseException {
        List<Flight> flightSchedules = new ArrayList<>();
        // Loop through all segments, in case it's a connecting flight
        Date arriveTime = null;
        for (String flightSegment : flightSegments) {
            String scheduleData = JsonUtils.getString(allFlights, flightSegment);
            Flight flight = parseFlight(initialDepartDate, arriveTime, flightSegment, scheduleData);
            arriveTime = flight.getArriveTime();
            flightSchedules.add(flight);
        }
        return flightSchedules;
    }

    /**
     * Takes a segment key DEP-ARR-XX123 and a pipe-separated schedule string whose field 2 is the
     * departure time as "HHmm" and whose field 5 is the duration, with minutes in its last two
     * digits.
     */
    private Flight parseFlight(
            Date initialDepartDate, Date previousFlightArrivalTime,
            String flightSegment, String scheduleData) throws FlightParseException {
        try {
            String[] flightDetails = flightSegment.split("-");
            String[] scheduleDetails = scheduleData.split("\\|");
            Airport departAirport =
                    response.getAirportCodeToAirport().get(flightDetails[0]);
            Airport arriveAirport =
                    response.getAirportCodeToAirport().get(flightDetails[1]);
            if (departAirport == null || arriveAirport == null) {
                throw new FlightParseException(flightSegment);
            }
            // E.g. "0745" becomes "07:45".
            String departTimeStr = scheduleDetails[2].substring(0, 2)
                    .concat(":").concat(scheduleDetails[2].substring(2));
            // The first segment uses the search date; later ones use the previous segment's
            // arrival Date, whose day is then formatted in the device's default zone.
            Date departDate =
                    previousFlightArrivalTime == null ? initialDepartDate :
                            previousFlightArrivalTime;
            // getDisplayName(Locale) gives the zone's long standard-time name, so the string is
            // always parsed at the standard offset.
            String departDateStr = dateFormat.format(departDate)
                    .concat(" ").concat(departTimeStr)
                    .concat(" ").concat(departAirport.getTimeZone().getDisplayName(Locale.ENGLISH));
            Date departTime = dateTimeFormat.parse(departDateStr);
            // Correct (if necessary) for departing airport timezone's daylight savings change
            if (departAirport.getTimeZone().inDaylightTime(departTime)) {
                departTime = new Date(departTime.getTime() -
                        departAirport.getTimeZone().getDSTSavings());
            }
            // If the departing flight leaves before the previous flight arrives, or less than
            // 30 minutes after it, assume the departing flight is the next day
            if (previousFlightArrivalTime != null &&
                    (departTime.before(previousFlightArrivalTime)
                            || departTime.getTime() - previousFlightArrivalTime.getTime() <
                            30 * DateUtils.MILLIS_PER_MINUTE)) {
                // Only one day is added. E.g. a previous arrival at 23:10 with a 01:05 departure
                // on the same date falls before it and moves a day later. A 23:20 departure, only
                // 10 minutes after the arrival, also moves.
                departTime = DateUtils.addToDate(departTime, Calendar.DATE, 1);
            }

            // Reversing the string puts the minutes first. E.g. "215" reverses to "512"; its first
            // two characters "51" reverse back to 15 minutes, and the rest "2" gives 2 hours, so
            // minutes is 135. "0215" gives the same 135. Fewer than two digits throws.
            String durationStr = new StringBuilder(scheduleDetails[5]).reverse().toString();
            int minutes = Integer.parseInt(
                    new StringBuilder(durationStr.substring(0, 2)).reverse().toString());
            minutes += Integer.parseInt(
                    new StringBuilder(durationStr.substring(2)).reverse().toString()) * 60;
            // Arrival is departure plus duration as absolute time, so the arrival airport's zone
            // is not used.
            Date arriveTime = DateUtils.addToDate(departTime, Calendar.MINUTE, minutes);
            final Flight flight = new Flight();
            flight.setDepartAirport(departAirport);
            flight.setArriveAirport(arriveAirport);
            flight.setDepartTime(departTime);
            flight.setArriveTime(arriveTime);
            // The airline is null if its code could not be fetched. The flight number is the
            // digits after the two-letter code, e.g. "XY123" gives 123; non-digits throw.
            flight.setAirline(
                    response.getAirlineCodeToAirline().get(flightDetails[2].substring(0, 2)));
            flight.setNumber(Integer.parseInt(flightDetails[2].substring(2)));
            flight.setScheduleData(scheduleData);
            flight.setDuration(minutes * DateUtils.MILLIS_PER_MINUTE);
            return flight;
        } catch (ParseException e) {
            throw new FlightParseException(flightSegment);
        } catch (Exception e) {
            throw new FlightParseException(flightSegment);
        }
    }

    /**
     * Checked so that each caller must decide to skip the fare key it was parsing. Its message
     * carries only the failing segment key.
     */
    private final class FlightParseException extends Exception {
        public FlightParseException(String flightSegment) {
            super("Unable to parse: " + flightSegment);
        }
    }

}
