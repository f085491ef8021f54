/*
 * Each card type holds a display label that getCardName returns, e.g. "Bottom Sheet" for
 * BOTTOM_SHEET.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.utils

enum class BookReturnTripCardType(private val value: String) {
    ON_PAGE_CARD("On Page Card"),
    BOTTOM_SHEET("Bottom Sheet"),
    NUDGE("Nudge"),
    CONGRATULATION_SCREEN("Congratulation Bottom Sheet");

    fun getCardName() = value
}
