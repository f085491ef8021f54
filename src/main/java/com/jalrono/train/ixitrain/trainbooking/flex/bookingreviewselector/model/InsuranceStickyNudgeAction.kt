/*
 * Each action carries a readable label that getActionName returns, e.g. "CTA Tapped".
 */
package com.jalrono.train.ixitrain.trainbooking.flex.bookingreviewselector.model

enum class InsuranceStickyNudgeAction(private val value: String) {
    DISMISSED("Dismissed"),
    CTA_TAPPED("CTA Tapped"),
    CARD_TAPPED("Card Tapped");

    fun getActionName() = value
}
