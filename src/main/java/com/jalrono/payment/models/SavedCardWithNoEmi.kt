/*
 * Wraps a saved card as the EmiData case with no EMI term.
 */
package com.jalrono.payment.models

data class SavedCardWithNoEmi(
    val savedCard: SavedCard
) : EmiData()
