/*
 * Enumerates news sources, each carrying the lowercase name that getProviderName returns.
 */
package com.jalrono.train.ixitrain.entertainment2.news.data.model

enum class NewsProvider(
    private val providerName: String
) {

    UNKNOWN("unknown"),
    NEWSPOINT("newspoint"),
    JALRONO("jalrono");

    fun getProviderName(): String {
        return providerName
    }

}
