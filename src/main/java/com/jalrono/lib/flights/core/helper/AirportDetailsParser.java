/*
 * Builds an Airport from a JSON object. When the object's nearByAirport flag is true, it builds a
 * NearByAirport instead. Both paths read the same four string fields, and the nearby form also
 * reads an optional nearByCity object.
 */
package com.jalrono.lib.flights.core.helper;

import com.jalrono.lib.flights.entity.common.Airport;
import com.jalrono.lib.flights.entity.common.NearByAirport;
import com.jalrono.lib.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Helper class to parse Airport from a {@link JSONObject}
 */
public class AirportDetailsParser {

    /**
     * Parses an {@link Airport} from a json object
     * @param json the JSON object to parse the airport from
     * @return the airport obtained from the JSON
     */
    public static Airport parseAirport(JSONObject json) {
        // The default false means an object without the flag is parsed as a plain Airport.
        if (JsonUtils.getBoolean("nearByAirport", json, false)) {
            return parseNearByAirport(json);
        }
        String airportCode = JsonUtils.getString("airportCode", json);
        String airportName = JsonUtils.getString("airportName", json);
        String cityName = JsonUtils.getString("cityName", json);
        String countryName = JsonUtils.getString("countryName", json);
        return new Airport(airportCode, airportName, cityName, countryName);
    }

    /**
     * Callable directly; it does not check the nearByAirport flag itself.
     */
    public static NearByAirport parseNearByAirport(JSONObject json) {
        String airportCode = JsonUtils.getString("airportCode", json);
        String airportName = JsonUtils.getString("airportName", json);
        String cityName = JsonUtils.getString("cityName", json);
        String countryName = JsonUtils.getString("countryName", json);
        // Stays null when the key is absent; when nearByCity exists but has no name, a NearByCity
        // with no name is still attached.
        NearByAirport.NearByCity nearByCity = null;
        if (JsonUtils.hasKey("nearByCity", json)) {
            JSONObject nearByCityJson = JsonUtils.getJsonObject("nearByCity", json);
            nearByCity = new NearByAirport.NearByCity();
            if (JsonUtils.hasKey("name", nearByCityJson)) {
                nearByCity.setName(JsonUtils.getString("name", nearByCityJson));
            }
        }
        return new NearByAirport(airportCode, airportName, cityName, countryName, nearByCity);
    }
}
