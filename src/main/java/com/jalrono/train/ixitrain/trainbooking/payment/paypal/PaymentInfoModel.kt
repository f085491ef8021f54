/*
 * Serializable holder for a redirect URL, execute-payment URL and payment id, protected by @Keep.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.paypal

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PaymentInfoModel(
        val redirectURL: String,
        val executePaymentURL: String,
        val paymentId: String
) : Serializable
