package com.jalrono.payment.paylater

/** Analytics events of the payment flow. */
enum class PaymentEvents {
    PAYMENT_START, PAYMENT_OPTION_LOADED, PAYMENT_JUSPAY_START, PAYMENT_JUSPAY_RESULT,
    PAYMENT_BACKEND_START, PAYMENT_BACKEND_RESULT, PAYMENT_LINK_STARTED, PAYMENT_CANCELLED
}
