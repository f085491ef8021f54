/*
 * Serializable payment info result; its redirectURL opens PaypalPaymentActivity in the fragment.
 */
package com.jalrono.payment.paypal

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class PaypalPaymentInfoModel(
    val redirectURL: String,
    val executePaymentURL: String,
    val paymentId: String
) : Serializable
