/*
 * Pairs a payment mode with recommendation tags; the factory function builds an anonymous instance
 * that exposes the mode and tags it was given.
 */
package com.jalrono.payment.recommendation

import com.jalrono.payment.models.IPaymentMode

interface RecommendedPaymentMode : IPaymentMode {
    val paymentMode: IPaymentMode
    val tags: List<String>
}

fun createRecommendedPaymentMode(paymentMode: IPaymentMode, tags: List<String>): RecommendedPaymentMode =
    object : RecommendedPaymentMode {
        override val paymentMode: IPaymentMode
            get() = paymentMode

        override val tags: List<String>
            get() = tags
    }
