/*
 * Serializable Gson model of a free cancellation refund: fare lines read from
 * "cancellationOptions" into displayFares, plus an optional highlighted feature, net fare and
 * disclaimer. Only displayFares is declared non-null.
 */
package com.jalrono.train.ixitrain.trainbooking.cancellation.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.jalrono.mypnrlib.model.train.DisplayFare
import java.io.Serializable

@Keep
data class FreeCancellationRefundData(
    @SerializedName("highlightedFeature")
    val highlightedFeature: HighlightedFeature?,
    @SerializedName("cancellationOptions")
    val displayFares: List<DisplayFare>,
    @SerializedName("netFare")
    val netFare: DisplayFare?,
    @SerializedName("disclaimer")
    val disclaimer: String?
) : Serializable
