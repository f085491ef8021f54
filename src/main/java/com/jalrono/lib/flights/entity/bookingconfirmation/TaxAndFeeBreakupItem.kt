/*
 * Serializable data holder for one titled, ranked tax or fee amount.
 */
package com.jalrono.lib.flights.entity.bookingconfirmation

import java.io.Serializable

data class TaxAndFeeBreakupItem
    (
    var title: String,
    var amount: Double,
    var rank: Int
) : Serializable
