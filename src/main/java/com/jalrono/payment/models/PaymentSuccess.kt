package com.jalrono.payment.models

import java.io.Serializable

/** A paid transaction: where the booking goes on, and the message to show. */
class PaymentSuccess(val actionUrl: String?, val message: PaymentMessage?) : Serializable
