/*
 * Gson model for availability orientation: an enable flag that is off by default, and an
 * orientation that defaults to HORIZONTAL.
 */
package com.jalrono.train.ixitrain.trainbooking.listing.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SrpTrainAvailabilityOrientation(
    @SerializedName("enable")
    val enable: Boolean = false,

    @SerializedName("orientation")
    val orientation: Orientation = Orientation.HORIZONTAL
)
