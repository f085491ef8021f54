package com.jalrono.payment.paylater.simpl

import java.io.Serializable

/** The customer's Simpl account: its token once linked, and the credit left. */
class SimplPaymentData(val token: String?, val balance: Double) : Serializable
