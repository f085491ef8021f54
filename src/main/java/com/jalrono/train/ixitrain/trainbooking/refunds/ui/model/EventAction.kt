/*
 * Pairs two event actions with display labels that getAction returns unchanged.
 */
package com.jalrono.train.ixitrain.trainbooking.refunds.ui.model

enum class EventAction(private val action: String) {
    BACK_CLICK("Back Click"),
    RETRY_BOOKING("Retry Booking");

    fun getAction(): String {
        return action
    }
}
