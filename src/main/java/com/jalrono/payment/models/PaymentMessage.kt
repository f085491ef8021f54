package com.jalrono.payment.models

import java.io.Serializable

/** The title and subtitle shown for a payment result. */
class PaymentMessage(val title: String?, val subtitle: String?) : Serializable
