/*
 * Pairs a saved card with its chosen EMI term and the EMI bank string.
 */
package com.jalrono.payment.models

import com.jalrono.payment.emi.data.EmiTerm

data class SavedCardWithEmi(
    val card: SavedCard,
    val emiTerm: EmiTerm,
    val emiBank: String
) : EmiData()
