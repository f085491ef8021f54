/*
 * Builds the hotel place-suggestion URL by appending a fixed path and query to the NetworkUtils
 * base URL. The user's search text is URL-encoded and placed last, and null is returned only if
 * encoding throws.
 */
package com.jalrono.lib.hotels.core.search

import com.jalrono.lib.utils.NetworkUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class UrlBuilder {

    companion object {

        fun getHotelAutoCompleterUrl(searchText: String): String? {
            // Encoding keeps spaces and reserved characters such as & in the search text from
            // breaking the query string.
            try {
                return StringBuilder(NetworkUtils.getBaseUrl())
                    .append("/hotels/v1/suggest/places")
                    .append(
                        "?types=LOCALITY,HOTEL,CITY&version=1&input="
                    )
                    .append(URLEncoder.encode(searchText, "UTF-8"))
                    .toString()
            } catch (exception: UnsupportedEncodingException) {
                exception.printStackTrace()
            }
            return null
        }
    }
}
