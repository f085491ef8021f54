package com.jalrono.payment.models

import java.io.Serializable

/** An unpaid transaction: the trip it was for, and the message to show. */
class PaymentFailure(val tripId: String?, val message: PaymentMessage?) : Serializable
