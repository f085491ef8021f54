/*
 * Payload with one flag saying whether a payment finished.
 */
package com.jalrono.sdk.payment.data

import androidx.annotation.Keep

@Keep
data class GpayPaymentFinished(val paymentFinished: Boolean)
