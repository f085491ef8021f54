package com.jalrono.lib.flights.core.fares.data

import com.jalrono.lib.flights.entity.common.TravelClass
import java.util.Date

/** The one-way fares asked for: each day's cheapest fare of a route from startDate to endDate, in a class and currency. */
class FareRequest(
    val origin: String,
    val destination: String,
    val startDate: Date,
    val endDate: Date,
    val travelClass: TravelClass,
    val currency: String
)
