package com.jalrono.lib.flights.core.fares.data

import com.jalrono.lib.flights.entity.common.TravelClass
import java.util.Date

/** The return fares asked for: as a [FareRequest], against the departure already chosen (its day and fare). */
class ReturnFareRequest(
    val origin: String,
    val destination: String,
    val startDate: Date,
    val endDate: Date,
    val travelClass: TravelClass,
    val currency: String,
    val outboundDate: Date,
    val outboundFare: Int
)
