/*
 * Queries flight-status endpoints by flight number, route, route and airline, or airport, and
 * turns each JSON response into a list of FlightDetail. The five public methods differ only in the
 * URL they build; each fetches a JSONObject through CacheManager and hands it to
 * parseFlightStatuses. That parser first indexes the response's appendix into airline and airport
 * maps. It then builds one FlightDetail per status, linking airports, airline and aircraft name
 * from those maps and keeping only flights that pass its arrival-time and carrier checks. A fetch
 * IOException or any parse exception yields null; a response with no flightStatuses yields an
 * empty list.
 */
package com.jalrono.mypnrlib.http;

import android.annotation.SuppressLint;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.entity.AirlineDetail;
import com.jalrono.mypnrlib.entity.AirportDetail;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.model.flight.FlightStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FlightStatusHelper {

    /**
     * Get list of flights
     *
     * @param airlineCode Eg AI
     * @param flightNumber Eg 464
     */
    public static List<FlightDetail> getFlightsByFlightNumber(String airlineCode, String flightNumber, Date date) {
        // Only IOException is caught here, and anything unchecked propagates. A null result means
        // either the fetch or the parse failed.
        List<FlightDetail> flightDetailList = null;
        try {
            String url = UrlBuilder.getTrackFlightByNumberUrl(airlineCode, flightNumber, date);
            JSONObject response = CacheManager.getInstance().fetch(JSONObject.class, url);
            flightDetailList = parseFlightStatuses(response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flightDetailList;
    }

    /**
     * Get list of flights
     *
     * @param departAirport DEL
     * @param arriveAirport BOM
     */
    public static List<FlightDetail> getFlightsByRoute(
            String departAirport, String arriveAirport, Date date) {
        // Same flow as getFlightsByFlightNumber; only the URL differs, built from the two airport
        // codes and the date.
        List<FlightDetail> flightDetailList = null;
        try {
            String url = UrlBuilder.getTrackFlightsByRouteUrl(departAirport, arriveAirport, date);
            JSONObject response = CacheManager.getInstance().fetch(JSONObject.class, url);
            flightDetailList = parseFlightStatuses(response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flightDetailList;
    }

    /**
     * Get list of flights
     *
     * @param airlineCode Eg AI
     * @param departAirport DEL
     * @param arriveAirport BOM
     */
    public static List<FlightDetail> getFlightsByRouteAndAirline(
            String airlineCode, String departAirport, String arriveAirport, Date date) {
        List<FlightDetail> flightDetailList = null;
        try {
            // The builder takes the airports first and the airline code last, unlike this method's
            // own parameter order.
            String url = UrlBuilder.getTrackFlightsByRouteAndAirlineUrl(
                    departAirport, arriveAirport, airlineCode, date);
            JSONObject response = CacheManager.getInstance().fetch(JSONObject.class, url);
            flightDetailList = parseFlightStatuses(response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flightDetailList;
    }

    /**
     * Get list of flights departing from a given airport
     */
    public static List<FlightDetail> getCurrentFlightsDepartingFrom(String airportCode) {
        List<FlightDetail> flightDetailList = null;
        try {
            // There is no date parameter; the URL is built from the airport code alone.
            String url = UrlBuilder.getTrackFlightsByDepartAirportUrl(airportCode);
            JSONObject response = CacheManager.getInstance().fetch(JSONObject.class, url);
            flightDetailList = parseFlightStatuses(response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flightDetailList;
    }

    /**
     * Get list of flights arriving at a given airport
     */
    public static List<FlightDetail> getCurrentFlightsArrivingAt(String airportCode) {
        List<FlightDetail> flightDetailList = null;
        try {
            String url = UrlBuilder.getTrackFlightsByArriveAirportUrl(airportCode);
            JSONObject response = CacheManager.getInstance().fetch(JSONObject.class, url);
            flightDetailList = parseFlightStatuses(response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flightDetailList;
    }

    /**
     * The appendix is read first because each flight's airport, airline and aircraft links are
     * resolved from the maps built out of it.
     */
    private static List<FlightDetail> parseFlightStatuses(JSONObject object) {

        List<FlightDetail> flightDetailList = null;

        try {

            flightDetailList = new ArrayList<FlightDetail>();

            // Airlines are keyed by FS code with asterisks removed. An entry without fs is stored
            // under the empty string, and a later duplicate code replaces the earlier detail.
            Map<String, AirlineDetail> airlineDetailList = new LinkedHashMap<String, AirlineDetail>();
            // Airports are keyed by IATA code; entries lacking iata are skipped entirely.
            Map<String, AirportDetail> airportDetailList = new HashMap<String, AirportDetail>();

            // Starts as an empty object so the equipment lookup further down can call hasValue on
            // it even when the response has no appendix.
            JSONObject appendix = new JSONObject();

            if (JsonUtils.hasValue(object, "appendix")) {
                appendix = JsonUtils.getJsonObject(object, "appendix");

                if (JsonUtils.hasValue(appendix, "airlines")) {
                    JSONArray airlinesArr = JsonUtils.getJsonArray(appendix, "airlines");

                    if (airlinesArr != null) {
                        for (int i = 0; i < airlinesArr.length(); i++) {
                            String airlineCode = "";
                            AirlineDetail airlineDetail = new AirlineDetail();
                            JSONObject airlineObject = airlinesArr.getJSONObject(i);

                            if (JsonUtils.hasValue(airlineObject, "name")) {
                                airlineDetail.setAirlineName(JsonUtils.getString(airlineObject, "name"));
                            }

                            if (JsonUtils.hasValue(airlineObject, "fs")) {
                                // Asterisks are stripped here and again from carrierFsCode below,
                                // so the two keys compare equal; for example "AB*" and "AB" map to
                                // the same airline.
                                airlineCode = JsonUtils.getString(airlineObject, "fs").replace("*", "");

                                airlineDetail.setAirlineCode(airlineCode);
                            }

                            airlineDetailList.put(airlineCode, airlineDetail);
                        }
                    }
                }

                if (JsonUtils.hasValue(appendix, "airports")) {
                    JSONArray airportsArr = JsonUtils.getJsonArray(appendix, "airports");

                    if (airportsArr != null) {
                        for (int i = 0; i < airportsArr.length(); i++) {

                            JSONObject airportObject = airportsArr.getJSONObject(i);

                            if (JsonUtils.hasValue(airportObject, "iata")) {
                                AirportDetail airportDetail = new AirportDetail();

                                if (JsonUtils.hasValue(airportObject, "iata")) {
                                    airportDetail.setCode(JsonUtils.getString(airportObject, "iata"));
                                }

                                if (JsonUtils.hasValue(airportObject, "name")) {
                                    airportDetail.setName(JsonUtils.getString(airportObject, "name"));
                                }

                                if (JsonUtils.hasValue(airportObject, "city")) {
                                    airportDetail.setCityName(JsonUtils.getString(airportObject, "city"));
                                }

                                if (JsonUtils.hasValue(airportObject, "cityCode")) {
                                    airportDetail.setCityCode(JsonUtils.getString(airportObject, "cityCode"));
                                }

                                if (JsonUtils.hasValue(airportObject, "timeZoneRegionName")) {
                                    airportDetail.setTimeZoneRegionName(JsonUtils.getString(airportObject, "timeZoneRegionName"));
                                }

                                airportDetailList.put(airportDetail.getCode(), airportDetail);
                            }
                        }
                    }
                }
            }

            if (JsonUtils.hasValue(object, "flightStatuses")) {
                JSONArray flightStatusesArray = JsonUtils.getJsonArray(object, "flightStatuses");

                if (flightStatusesArray != null) {
                    for (int flightIndex = 0; flightIndex < flightStatusesArray.length(); flightIndex++) {
                        FlightDetail flightDetail = new FlightDetail();

                        JSONObject flightStatusObject = flightStatusesArray.getJSONObject(flightIndex);

                        if (JsonUtils.hasValue(flightStatusObject, "flightNumber")) {
                            // flightNumber is parsed to int; a non-numeric value throws and,
                            // through the outer catch, makes the whole result null.
                            flightDetail.setFlightNumber(Integer.parseInt(JsonUtils.getString(flightStatusObject, "flightNumber")));
                        }

                        String departAirportCode = JsonUtils.getString(flightStatusObject, "departureAirportFsCode");
                        String arriveAirportCode = JsonUtils.getString(flightStatusObject, "arrivalAirportFsCode");

                        // Status entries name airports by FS code, but the map is keyed by IATA
                        // code. An airport whose two codes differ, or one missing from the
                        // appendix, therefore links as null.
                        flightDetail.setDepartAirportDetail(airportDetailList.get(departAirportCode));
                        flightDetail.setArriveAirportDetail(airportDetailList.get(arriveAirportCode));

                        // A flight without operationalTimes throws here and, through the outer
                        // catch, nulls the whole result.
                        JSONObject operationalTimesObject = flightStatusObject.getJSONObject("operationalTimes");


                        if (operationalTimesObject != null) {

                            // Times are read from dateUtc with milliseconds and a literal Z,
                            // parsed in UTC, so they are absolute instants independent of airport
                            // zones.
                            SimpleDateFormat stdf = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                            stdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                            if (JsonUtils.hasValue(operationalTimesObject, "actualGateDeparture")) {
                                JSONObject actualGateDepartureObject = operationalTimesObject.getJSONObject("actualGateDeparture");
                                flightDetail.setActualDeparture(stdf.parse(actualGateDepartureObject.getString("dateUtc")));
                            }

                            if (JsonUtils.hasValue(operationalTimesObject, "estimatedGateDeparture")) {
                                JSONObject estimatedGateDepartureObject = operationalTimesObject.getJSONObject("estimatedGateDeparture");
                                flightDetail.setEstimatedDeparture(stdf.parse(estimatedGateDepartureObject.getString("dateUtc")));
                            }

                            if (JsonUtils.hasValue(operationalTimesObject, "scheduledGateDeparture")) {
                                JSONObject scheduledGateDepartureObject = operationalTimesObject.getJSONObject("scheduledGateDeparture");
                                flightDetail.setScheduledDeparture(stdf.parse(scheduledGateDepartureObject.getString("dateUtc")));
                            }

                            if (JsonUtils.hasValue(operationalTimesObject, "actualGateArrival")) {
                                JSONObject actualGateArrivalObject = operationalTimesObject.getJSONObject("actualGateArrival");
                                flightDetail.setActualArrival(stdf.parse(actualGateArrivalObject.getString("dateUtc")));
                            }

                            if (JsonUtils.hasValue(operationalTimesObject, "estimatedGateArrival")) {
                                JSONObject estimatedGateArrivalObject = operationalTimesObject.getJSONObject("estimatedGateArrival");
                                flightDetail.setEstimatedArrival(stdf.parse(estimatedGateArrivalObject.getString("dateUtc")));
                            }

                            if (JsonUtils.hasValue(operationalTimesObject, "scheduledGateArrival")) {
                                JSONObject scheduledGateArrivalObject = operationalTimesObject.getJSONObject("scheduledGateArrival");
                                flightDetail.setScheduledArrival(stdf.parse(scheduledGateArrivalObject.getString("dateUtc")));
                            }

                            // status is required: a missing key throws and nulls the result.
                            String status = flightStatusObject.getString("status");
                            flightDetail.setFlightStatus(FlightStatus.parseStatus(status));

                            // Keeps flights whose scheduled arrival is in the future or at most
                            // six hours past. The limit 6*60*60*1000 is 21,600,000 ms: an arrival
                            // 7 hours ago gives 25,200,000 and is dropped, while a future arrival
                            // gives a negative difference and passes. A flight with no scheduled
                            // arrival is dropped.
                            if (flightDetail.getScheduledArrival() != null
                                    && (System.currentTimeMillis() - flightDetail.getScheduledArrival().getTime()) <= (6 * 60 * 60 * 1000)) {
                                // Terminals and gates are optional; each is set only if present.
                                if (JsonUtils.hasValue(flightStatusObject, "airportResources")) {
                                    JSONObject airportResources = JsonUtils.getJsonObject(flightStatusObject, "airportResources");

                                    if (JsonUtils.hasValue(airportResources, "arrivalTerminal")) {
                                        flightDetail.setArriveTerminal(JsonUtils.getString(airportResources, "arrivalTerminal"));
                                    }

                                    if (JsonUtils.hasValue(airportResources, "departureTerminal")) {
                                        flightDetail.setDepartTerminal(JsonUtils.getString(airportResources, "departureTerminal"));
                                    }

                                    if (JsonUtils.hasValue(airportResources, "arrivalGate")) {
                                        flightDetail.setArriveGate(JsonUtils.getString(airportResources, "arrivalGate"));
                                    }

                                    if (JsonUtils.hasValue(airportResources, "departureGate")) {
                                        flightDetail.setDepartGate(JsonUtils.getString(airportResources, "departureGate"));
                                    }
                                }

                                // A flight is added only when carrierFsCode is present, so flights
                                // that pass the time check without it are left out. The airline
                                // link stays null when the cleaned code is not among the appendix
                                // airlines.
                                if (JsonUtils.hasValue(flightStatusObject, "carrierFsCode")) {
                                    String carrierFsCode = JsonUtils.getString(flightStatusObject, "carrierFsCode").replace("*", "");
                                    if (airlineDetailList.containsKey(carrierFsCode)) {
                                        flightDetail.setAirlineDetail(airlineDetailList.get(carrierFsCode));
                                    }

                                    if (JsonUtils.hasValue(flightStatusObject, "equipmentCodes")) {
                                        JSONArray equipmentCodesArr = JsonUtils.getJsonArray(flightStatusObject, "equipmentCodes");
                                        // Only the first equipment code is used. An empty array
                                        // gives null, which never equals an iata string, so no
                                        // aircraft name is set.
                                        String equipmentCode = equipmentCodesArr.optString(0, null);

                                        if (JsonUtils.hasValue(appendix, "equipments")) {
                                            JSONArray equipments = JsonUtils.getJsonArray(appendix, "equipments");

                                            if (equipments != null) {
                                                // The loop does not stop at a match, so if several
                                                // equipments share the iata code, the last one's
                                                // name wins.
                                                for (int i = 0; i < equipments.length(); i++) {
                                                    JSONObject equipmentInfo = equipments.getJSONObject(i);
                                                    if (JsonUtils.hasValue(equipmentInfo, "iata")) {
                                                        if (JsonUtils.getString(equipmentInfo, "iata").equals(equipmentCode)) {
                                                            if (JsonUtils.hasValue(equipmentInfo, "name")) {
                                                                flightDetail.setAircraftName(JsonUtils.getString(equipmentInfo, "name"));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    flightDetailList.add(flightDetail);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One bad flight discards the whole list, including flights already added, rather than
            // returning a partial result.
            e.printStackTrace();
            flightDetailList = null;
        }

        return flightDetailList;
    }
}
