/*
 * Reads the "availabilityNudge" JSON object from a ConfigProvider and maps it with Gson.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model

import com.google.gson.Gson
import config.ConfigProvider
import nudge.AvailabilityNudgeConfig

class AvailabilityConfigParser(private val configSource: ConfigProvider) {

    val config: AvailabilityNudgeConfig by lazy {
        // The result is computed once, on first access. A missing object yields a default
        // AvailabilityNudgeConfig.
        configSource.getJsonObject("availabilityNudge")?.let {
            Gson().fromJson(it.toString(), AvailabilityNudgeConfig::class.java)
        } ?: AvailabilityNudgeConfig()
    }
}
