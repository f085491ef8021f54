/*
 * Each constant carries a readable label that getEventName returns, e.g. "View Booking".
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model.response

enum class EventType(private val type: String) {
    VIEW_TRANSACTION("View Transaction"),
    VIEW_BOOKING("View Booking"),
    CONTINUE_BOOKING("Continue Booking");

    fun getEventName() = type
}
