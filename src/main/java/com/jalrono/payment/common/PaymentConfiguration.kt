/*
 * Immutable, serializable payment display settings, copied once from a mutable Builder when
 * constructed, so later Builder changes do not reach it.
 */
package com.jalrono.payment.common

import java.io.Serializable

class PaymentConfiguration(builder: Builder) : Serializable {
    val payableAmountSubText: String? = builder.payableAmountSubText
    val showInstantRefundTag: Boolean = builder.showInstantRefundTag

    class Builder {
        var payableAmountSubText: String? = null
        @JvmField
        var showInstantRefundTag = false
    }
}
