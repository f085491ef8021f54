/*
 * Pairs an entered card with its chosen EMI term and the EMI bank string.
 */
package com.jalrono.payment.models

import com.jalrono.payment.emi.data.EmiTerm

data class NewCardWithEmi(
    val card: NewCard,
    val emiTerm: EmiTerm,
    val emiBank: String
) : EmiData()
