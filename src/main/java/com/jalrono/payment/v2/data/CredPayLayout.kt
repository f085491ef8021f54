/*
 * Strings for a layout, each bound to a same-named JSON key; Keep shields it from shrinking.
 */
package com.jalrono.payment.v2.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CredPayLayout(
    @SerializedName("title") val title: String,
    @SerializedName("subText") val subText: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("ctaText") val ctaText: String,
    @SerializedName("bannerText") val bannerText: String
)
