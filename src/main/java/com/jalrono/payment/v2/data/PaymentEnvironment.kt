/*
 * Two environments a payment setup can target: production or staging.
 */
package com.jalrono.payment.v2.data

enum class PaymentEnvironment {
    PRODUCTION,
    STAGING
}
