/*
 * Instant-refund tag settings read by Gson. Every field has a default, so missing JSON keys keep
 * true, 6000 and an empty text.
 */
package com.jalrono.payment.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class InstantRefundTagConfig(
    @SerializedName("isEnabled")
    val isEnabled: Boolean = true,

    @SerializedName("visibilityTime")
    val visibilityTime : Long = 6000,

    @SerializedName("text")
    val text : String = ""

)
