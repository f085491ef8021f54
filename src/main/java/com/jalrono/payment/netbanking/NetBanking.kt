package com.jalrono.payment.netbanking

import java.io.Serializable

/** A bank offered for net banking: its name, logo, gateway code and payment reference. */
class NetBanking(
    val name: String,
    val logo: String?,
    val paymentMethod: String,
    val paymentReference: String
) : Serializable
