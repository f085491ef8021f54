/*
 * Identifies a third-party payment app by its id and name, as payment data.
 */
package com.jalrono.payment.models

data class ThirdPartyPaymentApp(
    val appId: String,
    val appName: String
) : PaymentDataModel()
