/*
 * Lazily parses the remote QuotaTabConfig JSON with Gson on first access, falling back to a
 * default QuotaTabConfig when it is absent.
 */
package com.jalrono.train.ixitrain.trainbooking.listing

import com.google.gson.Gson
import core.RemoteConfig
import quotaconfig.QuotaTabConfig

class QuotaTabConfigParser(remoteConfig: RemoteConfig) {

    val config = lazy {
        remoteConfig.getJsonObject("QuotaTabConfig")?.toString()?.let {
            Gson().fromJson(it, QuotaTabConfig::class.java)
        } ?: QuotaTabConfig()
    }
}
