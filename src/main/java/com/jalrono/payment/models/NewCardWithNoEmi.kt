/*
 * Wraps an entered card as the EmiData case with no EMI term.
 */
package com.jalrono.payment.models

data class NewCardWithNoEmi(
    val newCard: NewCard
) : EmiData()
