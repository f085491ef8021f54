/*
 * Holds a bank's name and code, and can sit in PaymentMethod.data.
 */
package com.jalrono.payment.models

data class Bank(
    val name: String,
    val code: String
) : PaymentDataModel()
