/*
 * Fetches bus stations from the backend and maps the JSON envelope into Resource results. Both
 * methods read the same envelope: an "errors" object becomes Resource.error with its code and
 * message, and a "data" array is parsed by Gson into BusStation objects. They differ in fallback.
 * The popular-stations call answers with the bundled DefaultBusStations list on an IOException or
 * when no list could be read. The autocomplete call returns a DefaultAPIException instead.
 */
package com.jalrono.lib.bus.search.repo

import busdefaults.DefaultBusStations
import busrepo.BusRepo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalrono.lib.bus.search.data.BusAutoCompleteResult
import com.jalrono.lib.bus.search.data.BusStation
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.components.framework.Resource
import com.jalrono.lib.utils.http.HttpClient
import java.io.IOException
import java.net.URLEncoder
import com.jalrono.lib.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

class BusRepository : BusRepo {
    override fun getPopularBusStations(): Resource<List<BusStation>> {
        try {
            val url = NetworkUtils.getBaseUrl() + "/bus/v1/popular-stations"
            val jsonObject = HttpClient.instance.fetch(JSONObject::class.java, url, true)
            // The errors object is checked before data, so a body carrying both is reported as an
            // error.
            if (JsonUtils.hasKey(jsonObject, "errors")) {
                val errorsObject =
                    JsonUtils.getJsonObject(jsonObject, "errors")
                return Resource.error(
                    ResultException(
                        JsonUtils.getInt(errorsObject, "code")!!,
                        JsonUtils.getString(errorsObject, "message")
                    )
                )
            }
            if (JsonUtils.hasKey(jsonObject, "data")) {
                val jsonArray: JSONArray = JsonUtils.getJsonArray(jsonObject, "data")
                // The TypeToken keeps the generic element type that erasure would otherwise drop,
                // so Gson builds BusStation instances rather than maps.
                val listType: java.lang.reflect.Type =
                    object : TypeToken<List<BusStation?>?>() {}.type
                val list: List<BusStation>? = Gson().fromJson(
                    jsonArray.toString(),
                    listType
                )
                if (list != null) {
                    return Resource.success(list)
                }
            }
        } catch (e2: IOException) {
            e2.printStackTrace()
            return Resource.success(
                BusAutoCompleteResult(DefaultBusStations.stations).busStationList
            )
        }
        // Reached when the body has neither errors nor a parsable data array, giving the same
        // built-in list as the network-failure path.
        return Resource.success(
            BusAutoCompleteResult(DefaultBusStations.stations).busStationList
        )
    }

    override fun getAutoCompleterSearchResult(query: String): Resource<List<BusStation>> {
        // The query is form-encoded, so for example "new delhi" is sent as input=new+delhi.
        val url =
            NetworkUtils.getBaseUrl() + "/api/v1/suggest/bus-station?input=" + URLEncoder.encode(query, "UTF-8")
        try {
            val jsonObject = HttpClient.instance.fetch(JSONObject::class.java, url, true)
            if (JsonUtils.hasKey(jsonObject, "errors")) {
                val errorsObject =
                    JsonUtils.getJsonObject(jsonObject, "errors")
                return Resource.error(
                    ResultException(
                        JsonUtils.getInt(errorsObject, "code")!!,
                        JsonUtils.getString(errorsObject, "message")
                    )
                )
            }
            if (JsonUtils.hasKey(jsonObject, "data")) {
                val jsonArray: JSONArray = JsonUtils.getJsonArray(jsonObject, "data")
                val list: List<BusStation>? = Gson().fromJson(
                    jsonArray.toString(),
                    object : TypeToken<List<BusStation?>?>() {}.type
                )
                if (list != null) {
                    return Resource.success(list)
                }
            }
        } catch (e2: IOException) {
            e2.printStackTrace()
        }
        // Covers both a network IOException and a body that has neither errors nor a readable data
        // array.
        return Resource.error(DefaultAPIException())
    }
}
