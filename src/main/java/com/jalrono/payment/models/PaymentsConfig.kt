/*
 * Gson fills upiAppsConfig from the JSON key upiAppsSection, not from the property name.
 */
package com.jalrono.payment.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentsConfig(
    @SerializedName("upiAppsSection")
    val upiAppsConfig: UpiAppsConfig
) : Serializable
