/*
 * Serves hotel search data: suggestions come from a network fetch of the autocomplete URL, parsed
 * into entities, while popular cities come from the HotelPopularCity enum without any I/O.
 */
package com.jalrono.lib.hotels.core.search.repo

import com.jalrono.lib.hotels.core.search.UrlBuilder
import com.jalrono.lib.hotels.core.search.entity.AutoCompleterEntity
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity
import com.jalrono.lib.hotels.core.search.helper.HotelAutoCompleteParser
import com.jalrono.lib.utils.http.HttpClient
import java.io.IOException
import org.json.JSONObject

internal class HotelSearchRepositoryImpl : HotelSearchRepository {

    override fun getHotelSuggestions(query: String): List<AutoCompleterEntity>? {
        val url = UrlBuilder.getHotelAutoCompleterUrl(query)
        // An IOException from the fetch is printed and turned into a null result; a null response
        // fails the !! check, and that error is not caught here.
        return try {
            val response = HttpClient.getInstance().fetch(JSONObject::class.java, url, true)
            val autoCompleteParser = HotelAutoCompleteParser()
            autoCompleteParser.parseAutoCompleteResponse(response!!)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun getPopularHotelCities(): List<HotelPopularCity> {
        // Returns every enum constant in declaration order.
        return HotelPopularCity.values().toList()
    }
}
