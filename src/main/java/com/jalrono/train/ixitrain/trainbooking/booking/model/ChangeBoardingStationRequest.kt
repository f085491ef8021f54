/*
 * Gson body naming a trip and its new boarding station; @Keep keeps these fields when the code is
 * shrunk.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ChangeBoardingStationRequest(
    @SerializedName("tripId")
    val tripId: String,
    @SerializedName("boardingStation")
    val boardingStation: String
)
