package com.jalrono.payment.paylater

import java.io.Serializable

/** How a LazyPay payment is confirmed, and the text shown for it. */
class LazyPayData(val paymentMode: PaymentMode, val text: String?) : Serializable {
    enum class PaymentMode { AUTO_DEBIT, OTP }
}
