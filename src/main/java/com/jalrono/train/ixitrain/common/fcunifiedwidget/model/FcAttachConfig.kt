/*
 * Gson-mapped switches for where FC is offered and preserved, plus optional feature videos.
 */
package com.jalrono.train.ixitrain.common.fcunifiedwidget.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.jalrono.train.ixitrain.trainbooking.listing.model.FeatureVideo

@Keep
data class FcAttachConfig(
    @SerializedName("enableFcOnHomepage") val enableFcOnHomepage: Boolean = true,
    @SerializedName("enableFcOnPaymentsV1") val enableFcOnPayments: Boolean = false,
    @SerializedName("enableFcOnSRP") val enableFcOnSRP: Boolean = false,
    @SerializedName("enableTestimonial") val enableTestimonial: Boolean = false,
    @SerializedName("homepageFeatureVideo") val homepageFeatureVideo: FeatureVideo? = null,
    @SerializedName("pwaFeatureVideo") val pwaFeatureVideo: FeatureVideo? = null,
    @SerializedName("enableFCPreserveFromBookingSummary") val enableFCPreserveFromBookingSummary: Boolean = false,
    @SerializedName("enableFCPreserveFromExpressCheckout") val enableFCPreserveFromExpressCheckout: Boolean = false,
    @SerializedName("enableFCPreserveFromPayments") val enableFCPreserveFromPayments: Boolean = false
)
