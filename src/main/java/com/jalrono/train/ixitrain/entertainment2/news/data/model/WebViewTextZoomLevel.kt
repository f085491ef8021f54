/*
 * Pairs two text zoom levels, 100 and 113, with a drawable icon each, both read through the
 * getters.
 */
package com.jalrono.train.ixitrain.entertainment2.news.data.model

import com.jalrono.train.ixitrain.R

enum class WebViewTextZoomLevel(
    private val zoomLevel: Int,
    private val iconResId: Int
) {

    SMALL(100, R.drawable.ic_news_article_text_zoom_small),
    LARGE(113, R.drawable.ic_news_article_text_zoom_large);

    fun getIconResId(): Int {
        return iconResId
    }

    fun getZoomLevel(): Int {
        return zoomLevel
    }

}
