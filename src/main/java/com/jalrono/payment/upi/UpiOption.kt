package com.jalrono.payment.upi

import java.io.Serializable

/** A UPI option of the transaction; packageName "UPI" is the plain UPI id option. */
class UpiOption(
    val name: String,
    val packageName: String,
    val paymentReference: String
) : Serializable
