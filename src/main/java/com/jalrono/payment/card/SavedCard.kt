package com.jalrono.payment.card

import java.io.Serializable

/** A card the customer saved earlier: shown masked, paid for by its token. */
class SavedCard(
    val cardNumber: String,
    val cardBrand: String,
    val cardIsin: String,
    val cardToken: String,
    val paymentReference: String,
    val emiOption: EmiOption? = null
) : Serializable {

    companion object {
        @JvmStatic
        fun isNoCostEmiAvailable(card: SavedCard): Boolean =
            card.emiOption?.getTerms()?.any { it.isNoCostEmi } ?: false
    }
}
