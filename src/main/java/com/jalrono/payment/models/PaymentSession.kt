package com.jalrono.payment.models

import java.io.Serializable
import java.util.Date

/** The time window of a payment: the server's time now and when the session expires. */
class PaymentSession(val currentTime: Date, val expiryTime: Date) : Serializable
