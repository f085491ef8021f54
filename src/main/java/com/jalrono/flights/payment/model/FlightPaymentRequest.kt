/*
 * Serializable payment request: payment id, optional trip id and fee.
 */
package com.jalrono.flights.payment.model

import java.io.Serializable

data class FlightPaymentRequest(
        val paymentId: String,
        val tripId: String?,
        val totalConvenienceFee: Int? = null
    ) : Serializable
