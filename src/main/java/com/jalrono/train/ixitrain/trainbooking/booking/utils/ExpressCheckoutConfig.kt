/*
 * Lazily parses the remote config value under "expressCheckoutConfig" with Gson on first use and
 * caches the result for this instance's lifetime. The enabled check reads that cached model.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.utils

import android.content.Context
import com.google.gson.Gson
import com.jalrono.train.ixitrain.R
import expresscheckout.ExpressCheckoutConfigModel
import remoteconfig.RemoteConfig

class ExpressCheckoutConfig(private val remoteConfig: RemoteConfig, private val context: Context) {

    private val config: ExpressCheckoutConfigModel by lazy {
        val gson = Gson()
        // When Gson yields null, a model holding only the terms acceptance text is used instead.
        // Malformed JSON is not caught here.
        gson.fromJson(
            remoteConfig.getString("expressCheckoutConfig").toString(),
            ExpressCheckoutConfigModel::class.java
        ) ?: run {
            ExpressCheckoutConfigModel(
                context.getString(R.string.t_c_accept_text_booking)
            )
        }
    }

    fun getConfig(): ExpressCheckoutConfigModel {
        return config
    }

    fun isExpressCheckoutEnabled(): Boolean {
        return getConfig().isEnabled()
    }
}
