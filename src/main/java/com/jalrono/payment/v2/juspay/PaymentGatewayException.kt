package com.jalrono.payment.v2.juspay

import java.util.concurrent.CancellationException

/**
 *  Represents an exception during a payment flow in a payment gateway
 */
class PaymentGatewayException(private val orderId: String?, private val errorCode: String?, private val errorDescription: String?) : CancellationException("orderId $orderId errorCode $errorCode  errorDescription $errorDescription") {
    /**
     * Extends CancellationException, so a coroutine treats it as cancellation rather than failure.
     */
    constructor() : this(null, null, null)
}
