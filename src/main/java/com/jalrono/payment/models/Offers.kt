package com.jalrono.payment.models

import java.io.Serializable

/** An offer on a payment method: its lines of text and an optional short tag. */
class Offers(
    val paymentMethod: String?,
    val offerText: List<String> = emptyList(),
    val tag: String? = null
) : Serializable
