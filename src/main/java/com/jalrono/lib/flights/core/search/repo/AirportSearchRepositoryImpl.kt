/*
 * Serves three airport lookups against the base URL: a text search for suggestions, airports near
 * a coordinate, and a popular-airports list that can be narrowed by boarding station. Each lookup
 * builds a URL, fetches through HttpClient, parses the reply with a helper parser or inline, and
 * wraps either the airport data or an exception in a Result. Their failure behavior differs.
 * searchAirports returns any exception as a failed Result. getNearbyAirports catches only IO and
 * JSON errors. getPopularAirports always succeeds, falling back to PopularAirports defaults.
 */
package com.jalrono.lib.flights.core.search.repo

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrono.lib.components.framework.Result
import com.jalrono.lib.flights.core.helper.AirportDetailsParser
import com.jalrono.lib.flights.core.helper.NearbyAirportParser
import com.jalrono.lib.flights.entity.common.Airport
import com.jalrono.lib.flights.entity.common.PopularAirports
import com.jalrono.lib.utils.JsonUtils
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.utils.StringUtils
import com.jalrono.lib.utils.http.HttpClient
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

class AirportSearchRepositoryImpl : AirportSearchRepository {

    /**
     * Any exception, from the network or from parsing, is returned as a failed Result
     * rather than thrown.
     */
    override fun searchAirports(value: String): Result<*> = try {
        // The search text is URL-encoded as UTF-8 because it is typed input and may contain spaces
        // or symbols.
        val jsonObject =
            HttpClient.instance.fetch(
                JSONObject::class.java,
                StringBuilder(NetworkUtils.getBaseUrl())
                    .append("/action/content/city?")
                    .append("searchFor=airportSuggestions")
                    .append("&value=").append(URLEncoder.encode(value, "UTF-8"))
                    .append("&nearByAirport=true").toString(),
                true, 1
            )

        // A reply without data is reported as a failed Result with a generic message, not as an
        // empty list.
        if (JsonUtils.hasKey("data", jsonObject)) {
            val jsonArray = JsonUtils.getJsonArray("data", jsonObject)!!
            val airports = ArrayList<Airport>()
            for (index in 0 until jsonArray.length()) {
                val jsonData = jsonArray.getJSONObject(index)
                // The list keeps the server's order; each entry is parsed by AirportDetailsParser.
                airports.add(AirportDetailsParser.parseAirport(jsonData))
            }
            Result(airports)
        } else {
            Result(Exception("Something went wrong"))
        }
    } catch (e: IOException) {
        Result<Any>(e)
    } catch (e: Exception) {
        Result<Any>(e)
    }

    /**
     * Coordinates are appended with Double's default text form, so 28.5562 is sent as "28.5562".
     * The locale parameter is always IN.
     */
    override fun getNearbyAirports(latitude: Double, longitude: Double): Result<*> {
        val url = StringBuilder(NetworkUtils.getBaseUrl())
            .append("/api/flights/locations/nearby?")
            .append("&lat=").append(latitude)
            .append("&long=").append(longitude)
            .append("&locale=IN")
            .toString()
        return try {
            // The body is fetched as a raw String and NearbyAirportParser does the JSON work. Its
            // JSONException becomes a failed Result, while other exceptions propagate to the
            // caller.
            val response = HttpClient.instance.fetch<String>(
                String::class.java,
                url, true
            )
            val result =
                NearbyAirportParser.parseNearbyAirports(response)
            Result(result)
        } catch (e: IOException) {
            Result<Any>(e)
        } catch (e: JSONException) {
            Result<Any>(e)
        }
    }


    override fun getPopularAirports(
        boardingStation: String?
    ): Result<*> = try {
        val builder = StringBuilder(NetworkUtils.getBaseUrl())
        val url =
            builder.append("/action/content/city?searchFor=popularAirport")
                .apply {
                    // boardingStation is added only when non-empty and is appended as is;
                    // otherwise the endpoint gets no station filter.
                    if (StringUtils.isNotEmpty(boardingStation)) {
                        append("&boardingStation=$boardingStation")
                    }
                }
                .toString()

        val jsonObject =
            HttpClient.instance.fetch<JSONObject>(JSONObject::class.java, url, true, 1)
        // A reply without data gives the default airports, not an error.
        if (JsonUtils.hasKey("data", jsonObject)) {
            val jsonArray = JsonUtils.getJsonArray("data", jsonObject)!!
            val airports = ArrayList<Airport>()
            for (index in 0 until jsonArray.length()) {
                val jsonData = jsonArray.getJSONObject(index)
                val airport =
                    if (JsonUtils.getBoolean("nearByAirport", jsonData, false)) {
                        AirportDetailsParser.parseNearByAirport(jsonData)
                    } else {
                        val airportCode = JsonUtils.getString("airportCode", jsonData)
                        val airportName = JsonUtils.getString("airportName", jsonData)
                        val cityName = JsonUtils.getString("cityName", jsonData)
                        val countryName = JsonUtils.getString("countryName", jsonData)
                        Airport(airportCode, airportName, cityName, countryName)
                    }
                airports.add(airport)
            }
            Result(airports)
        } else {
            Result(PopularAirports.getDefaultAirports())
        }
    } catch (e: Exception) {
        // Any failure, network or parsing, is recorded and replaced with the default list. Callers
        // therefore always receive a successful Result and cannot tell fallback data from server
        // data.
        FirebaseCrashlytics.getInstance().recordException(e)
        Result(PopularAirports.getDefaultAirports())
    }
}
