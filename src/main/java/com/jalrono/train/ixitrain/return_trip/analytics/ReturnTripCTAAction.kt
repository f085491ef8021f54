/*
 * Lists the actions a user can take on the return-trip call to action, each with a readable label
 * string.
 */
package com.jalrono.train.ixitrain.return_trip.analytics

enum class ReturnTripCTAAction(val value: String) {
    BOOK_CLICK("Book Click"),
    DATE_CLICK("Date Click"),
    DISMISS_OUTSIDE_CLICK("Dismiss Outside"),
    VIEW_CALENDAR("View Calendar Click"),
    CROSS_CLICK("Cross Click")
}
