/*
 * Each booking source carries a lowercase snake_case tag that is used as its text.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model

enum class TrainBookingSource(private val type: String) {
    EXPRESS_CHECKOUT_SWIPE("express_checkout_swipe"),
    EXPRESS_CHECKOUT_STATIC("express_checkout_static"),
    UNKNOWN("unknown");

    /**
     * String templates therefore yield the tag, e.g. "express_checkout_swipe", not the constant
     * name.
     */
    override fun toString(): String {
        return type
    }
}
