/*
 * Four station roles that Gson reads from JSON by their SerializedName strings.
 */
package com.jalrono.train.ixitrain.trainbooking.trainjugaad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson yields null for any name outside these four, and the private type string has no getter.
 */
enum class StationType(private val type: String) {
    @SerializedName("BOOKING_ORIGIN_STATION")
    BOOKING_ORIGIN_STATION("BOOKING_ORIGIN_STATION"),

    @SerializedName("BOOKING_DESTINATION_STATION")
    BOOKING_DESTINATION_STATION("BOOKING_DESTINATION_STATION"),

    @SerializedName("BOOKING_BOARDING_STATION")
    BOOKING_BOARDING_STATION("BOOKING_BOARDING_STATION"),

    @SerializedName("BOOKING_DEBOARDING_STATION")
    BOOKING_DEBOARDING_STATION("BOOKING_DEBOARDING_STATION");
}
