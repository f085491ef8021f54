/*
 * Builds fare-outlook query URLs for one-way and return trips and sends both through one shared
 * fetch that turns the JSON reply into FlightOutlookFares wrapped in a Result. Both queries carry
 * origin, destination, a start and end date, and the travel class's apiName. They also add the
 * currency code that CurrencyUtils holds when the call is made. The return query also carries the
 * chosen outbound date and fare. fetchOutlookFares hands the JSON to FlightOutlookFareParser and
 * maps a missing reply or a failed parse to a DefaultAPIException result.
 */
package com.jalrono.lib.flights.core.fares.repo

import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.Result
import com.jalrono.lib.flights.core.fares.data.FareRequest
import com.jalrono.lib.flights.core.fares.data.FlightOutlookFares
import com.jalrono.lib.flights.core.fares.data.ReturnFareRequest
import com.jalrono.lib.flights.core.fares.repo.helper.FlightOutlookFareParser
import com.jalrono.lib.utils.CurrencyUtils
import com.jalrono.lib.utils.DateUtils
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.utils.http.HttpClient
import org.json.JSONObject
import java.io.IOException

class FaresRepositoryImpl : FaresRepository {
    /**
     * Queries the one-way endpoint for the start-to-end date window. Prices come back in the
     * currency CurrencyUtils reports at call time, not one taken from the request.
     */
    override fun getOneWayFares(request: FareRequest): Result<*> {
        // Dates are sent as ddMMyyyy: two-digit day and month, four-digit year, no separators.
        val url =
            StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/graphs/data/new?")
                .append("destination=${request.destination}")
                .append("&origin=${request.origin}")
                .append("&startDate=${
                    DateUtils.dateToString(
                        request.startDate,
                        "ddMMyyyy"
                    )
                }")
                .append("&endDate=${
                    DateUtils.dateToString(
                        request.endDate,
                        "ddMMyyyy"
                    )
                }")
                .append("&class=${request.travelClass.apiName}")
                .append("&currency=${CurrencyUtils.instance.currencyCode}")
                .append("&apiKey=API_KEY_PLACEHOLDER")
                .toString()
        // Fetching, parsing and error mapping are shared with getReturnFares.
        return fetchOutlookFares(url)
    }

    /**
     * Uses the same query shape as getOneWayFares but calls the return endpoint. It adds
     * outboundDate in the same ddMMyyyy form and outboundFare exactly as the request holds it.
     */
    override fun getReturnFares(request: ReturnFareRequest): Result<*> {
        val url =
            StringBuilder(NetworkUtils.getBaseUrl())
                .append("/api/v2/graphs/data/return?")
                .append("destination=${request.destination}")
                .append("&origin=${request.origin}")
                .append("&startDate=${
                    DateUtils.dateToString(
                        request.startDate,
                        "ddMMyyyy"
                    )
                }")
                .append("&endDate=${
                    DateUtils.dateToString(
                        request.endDate,
                        "ddMMyyyy"
                    )
                }")
                .append("&outboundDate=${
                    DateUtils.dateToString(request.outboundDate, "ddMMyyyy")
                }")
                .append("&outboundFare=${request.outboundFare}")
                .append("&class=${request.travelClass.apiName}")
                .append("&currency=${CurrencyUtils.instance.currencyCode}")
                .append("&apiKey=API_KEY_PLACEHOLDER")
                .toString()
        return fetchOutlookFares(url)
    }

    companion object {
        /**
         * Has three outcomes: parsed fares; a DefaultAPIException result when the fetch yields
         * null or the parser returns null; or a failed Result carrying the IOException. Exceptions
         * other than IOException are not caught here.
         */
        @JvmStatic
        fun fetchOutlookFares(url: String): Result<*> {
            return try {
                val jsonObject = HttpClient.instance.fetch<JSONObject?>(JSONObject::class.java, url, true)
                if (jsonObject == null) {
                    Result(DefaultAPIException())
                } else {
                    val faresResult: FlightOutlookFares? =
                        FlightOutlookFareParser.parseOutlookFares(jsonObject)
                    // The parser returns null when data, going/returning or results is missing, or
                    // when ranges or a fare entry is malformed.
                    if (faresResult != null) Result(faresResult) else Result(DefaultAPIException())
                }
            } catch (ex: IOException) {
                Result<FlightOutlookFares>(ex)
            }
        }
    }
}
