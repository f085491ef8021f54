package com.jalrono.lib.flights.core.search.repo

import com.jalrono.lib.components.framework.Result

/**
 * Airports for the search form's airport picker: found by name or code, near a place, or popular
 * (from a boarding airport when one is given).
 */
interface AirportSearchRepository {

    fun searchAirports(value: String): Result<*>

    fun getNearbyAirports(latitude: Double, longitude: Double): Result<*>

    fun getPopularAirports(boardingStation: String?): Result<*>
}
