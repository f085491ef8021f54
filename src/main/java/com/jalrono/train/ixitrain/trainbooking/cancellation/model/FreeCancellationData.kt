/*
 * Serializable Gson model pairing a highlighted feature, read from "highlightedFeature" into
 * growthTag, with an optional policy URL.
 */
package com.jalrono.train.ixitrain.trainbooking.cancellation.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class FreeCancellationData(
    @SerializedName("highlightedFeature")
    var growthTag: HighlightedFeature,
    @SerializedName("benefitAndPolicyUrl")
    val policyUrl: String?
) : Serializable
