/*
 * Saved card fields: BIN, token, brand and CVV, all as strings.
 */
package com.jalrono.payment.models

data class SavedCard(
    val bin: String,
    val token: String,
    val brand: String,
    val cvv: String
) : PaymentDataModel()
