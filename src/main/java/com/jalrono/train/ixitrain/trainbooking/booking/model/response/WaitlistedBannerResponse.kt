/*
 * Gson maps the "cancellationDisclaimerModel" key into this Serializable holder for the waitlisted
 * banner.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WaitlistedBannerResponse(
    @SerializedName("cancellationDisclaimerModel")
    val cancellationDisclaimerModel: CancellationDisclaimerModel
) : Serializable
