package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

import com.jalrono.lib.components.framework.Result
import com.jalrono.lib.flights.entity.common.Airport

/**
 * The airports an airport lookup found; none when it failed.
 */
class FlightAirportListResponse(result: Result<*>) {

    @Suppress("UNCHECKED_CAST")
    val arrayList: List<Airport>? = result.data as? List<Airport>
}
