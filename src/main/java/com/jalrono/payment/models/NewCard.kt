/*
 * Card details as typed in, all held as strings, with expiry year and month kept apart.
 */
package com.jalrono.payment.models

data class NewCard(
    val number: String,
    val expiryYear: String,
    val expiryMonth: String,
    val cvv: String,
    val bin: String
) : PaymentDataModel()
