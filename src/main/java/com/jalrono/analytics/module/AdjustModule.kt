/*
 * Declares what an analytics backend must offer: start-up with an app token and context, event
 * tracking with parameter maps, default parameters, deep links and an optional listener.
 */
package com.jalrono.analytics.module

import android.content.Context
import android.net.Uri
import com.jalrono.train.ixitrain.AdjustListener

interface AdjustModule {
    fun initialize(appToken: String, context: Context)
    fun trackEvent(eventToken: String, params: Map<String, Any>)
    fun setListener(listener: AdjustListener?)
    fun setDefaultParams(params: HashMap<*, *>)
    fun handleDeeplink(uri: Uri?)

    /**
     * Names two target environments; no method of this interface takes one.
     */
    enum class Env {
        STAGING,
        PRODUCTION
    }
}
