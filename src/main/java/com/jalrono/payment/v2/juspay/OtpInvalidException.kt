package com.jalrono.payment.v2.juspay

import java.util.concurrent.CancellationException

/**
 *  Represents an invalid OTP for a transaction flow
 */
class OtpInvalidException(private val orderId: String?, private val errorDescription: String?) : CancellationException("orderId $orderId errorDescription $errorDescription") {
    /**
     * The no-arg form puts the text "null" into the message for both fields.
     */
    constructor() : this(null, null)
}
