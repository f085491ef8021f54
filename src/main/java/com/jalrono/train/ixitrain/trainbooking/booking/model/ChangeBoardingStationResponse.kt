/*
 * Gson-parsed reply to a boarding-station change, with the old and new station and date plus the
 * PNR and a message. Every field is nullable, so a missing JSON key leaves null; the dates depend
 * on how the Gson instance in use parses Date.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.Date

@Keep
data class ChangeBoardingStationResponse(
    @SerializedName("pnrNumber")
    val pnrNumber: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("newBoardingStation")
    val newBoardingStation: String?,
    @SerializedName("oldBoardingStation")
    val oldBoardingStation: String?,
    @SerializedName("newBoardingDate")
    val newBoardingDate: Date?,
    @SerializedName("oldBoardingDate")
    val oldBoardingDate: Date?
)
