/*
 * Each constant names an entry point and carries the readable label used as the tracking source.
 */
package com.jalrono.train.ixitrain.wallet.model

enum class TrackerConstants(val source: String) {
    BOTTOM_NAV("bottom nav"),
    DEEPLINK("Deeplink"),
    PROFILE("profile"),
    BOOKING_FAILED("Booking failed page"),
    HOME_PAGE_NUDGE("Train Home Nudge")
}
