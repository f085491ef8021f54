package com.jalrono.lib.flights.core.fares.repo

import com.jalrono.lib.components.framework.Result
import com.jalrono.lib.flights.core.fares.data.FareRequest
import com.jalrono.lib.flights.core.fares.data.ReturnFareRequest

/** Where a fare calendar gets its fares: a result holding the fares by date, or the error that stopped it. */
interface FaresRepository {
    fun getOneWayFares(request: FareRequest): Result<*>

    fun getReturnFares(request: ReturnFareRequest): Result<*>
}
