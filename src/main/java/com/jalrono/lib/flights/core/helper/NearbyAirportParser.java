/*
 * Turns the nearby-airports service response into a list of Airport objects. The response is a
 * JSON object whose array under key r holds one entry per airport with short field keys. Entries
 * without a city code are dropped. The result is null for an empty response, a missing r key or an
 * empty array, but it can be an empty list when every entry is dropped.
 */
package com.jalrono.lib.flights.core.helper;

import com.jalrono.lib.flights.entity.common.Airport;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.TimeZone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to parse airports from the JSON being returned by the nearby airports service.
 */
public class NearbyAirportParser {

    /**
     * Top-level key of the array; the FIELD_ constants name keys inside each array entry.
     */
    private static final String NEARBY_AIRPORT_KEY = "r";

    private static final String FIELD_CITY_CODE = "c";

    private static final String FIELD_AIRPORT_NAME = "n";

    private static final String FIELD_TIMEZONE = "timeZone";

    private static final String FIELD_COUNTRY_CODE = "countryCode";

    private static final String FIELD_CITY_NAME = "cityName";

    /**
     * Parses the airports from the JSON
     * @param response the response obtained from service
     * @return the list of nearby airports
     * @throws JSONException
     */
    public static ArrayList<Airport> parseNearbyAirports(String response) throws JSONException {

        if (StringUtils.isNotEmpty(response)) {
            // Malformed text makes the JSONObject constructor throw JSONException, which reaches
            // the caller.
            JSONObject o = new JSONObject(response);
            if (JsonUtils.hasKey(NEARBY_AIRPORT_KEY, o)) {

                JSONArray jsonArray = JsonUtils.getJsonArray(NEARBY_AIRPORT_KEY, o);

                if (jsonArray.length() > 0) {

                    ArrayList<Airport> nearbyAirportsList = new ArrayList<Airport>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is cast to JSONObject, so an element of another type throws
                        // ClassCastException.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        Airport nearbyCity = null;

                        // Without the city code the entry is skipped, so the list can end up
                        // shorter than the array.
                        if (!JsonUtils.hasKey(FIELD_CITY_CODE, jsonObject)) {
                            nearbyCity = null;
                        } else {
                            nearbyCity = new Airport();
                            nearbyCity.setCode(JsonUtils.getString(FIELD_CITY_CODE, jsonObject));
                            nearbyCity.setCityName(JsonUtils.getString(FIELD_CITY_NAME, jsonObject));
                            nearbyCity.setCountryCode(JsonUtils.getString(FIELD_COUNTRY_CODE, jsonObject));

                            if (JsonUtils.hasKey(FIELD_AIRPORT_NAME, jsonObject)) {
                                String airportName = JsonUtils.getString(FIELD_AIRPORT_NAME, jsonObject);
                                // Only the text after the last hyphen, trimmed, becomes the name:
                                // "City - Main Terminal" gives "Main Terminal", and a name with no
                                // hyphen is kept whole.
                                String[] airportNameStrings = airportName.split("-");
                                // Guards names such as "-", for which split drops the trailing
                                // empty pieces and returns an empty array.
                                if (airportNameStrings.length > 0) {
                                    nearbyCity.setName(airportNameStrings[airportNameStrings.length - 1].trim());
                                }
                            }

                            // TimeZone.getTimeZone gives GMT for an id it does not recognise.
                            nearbyCity.setTimeZone(
                                    TimeZone.getTimeZone(JsonUtils.getString(FIELD_TIMEZONE, jsonObject)));
                        }

                        if (nearbyCity != null) {
                            nearbyAirportsList.add(nearbyCity);
                        }

                    }

                    return nearbyAirportsList;
                }
            }
        }

        return null;
    }
}
