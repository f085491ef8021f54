/*
 * Downloads home page data from the server as raw text. The URL is built from the given app info,
 * and the request runs on the shared HTTP client with a timeout taken from remote config. The
 * method returns the response body or null. The nested enum maps request parameter constants to
 * their wire names.
 */
package com.jalrono.train.ixitrain.home.home.common.data.source

import appinfo.CurrentAppInfo
import core.RemoteConfig
import java.io.IOException
import com.jalrono.lib.utils.http.HttpClient
import urls.UrlBuilder

object HomePageDataNetworkSource {

    /**
     * Fetches the home page data from the server
     */
    @JvmStatic
    @Throws(IOException::class)
    fun fetchHomePageData(currentAppInfo: CurrentAppInfo?): String? {
        val okHttpClient = HttpClient.instance
        val responseVersion = UrlBuilder.getHomePageUrl(currentAppInfo)

        val request = okHttpClient.newRequest(responseVersion).build()
        // The timeout comes from remote config key "homePageTimeout" and falls back to 2000 when
        // unset. IOExceptions from the call propagate to the caller.
        var response = okHttpClient.execute(
            request,
            RemoteConfig.getInstance().getLong("homePageTimeout", 2000),
            0
        )
        // A successful response returns its whole body as a string, or null if there is no body. A
        // failed response is closed and yields null.
        if (response.isSuccessful()) {
            val responseBody = response.body
            return responseBody?.string()
        }
        response.close()
        return null
    }

    /**
     * Each constant stores the parameter name sent to the server, returned by getParameterName.
     */
    enum class RequestParameterKeys(private val parameterName: String) {
        RESPONSEVERSION("responseVersion"),
        CURRENTVARIANT("currentVariant"),
        REQUIREDVARIANT("requiredVariant"),
        USER_GROUPS("userGroups"),
        SESSION_COUNT("sessionCount");

        fun getParameterName(): String {
            return parameterName
        }
    }
}
