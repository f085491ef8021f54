/*
 * Names each place in the app where a return-trip entry point can appear, and gives each one a
 * readable label in value.
 */
package com.jalrono.train.ixitrain.return_trip.model

enum class ReturnTripSource(val value: String) {
    PNR_PAGE_BOTTOM_SHEET("Return Trip PNR Page Bottomsheet"),
    PNR_PAGE_WIDGET("Return Trip PNR Page Widget"),
    PNR_PAGE_NUDGE("Return Trip PNR Page Nudge"),
    HOME_PAGE_BOTTOM_SHEET("Return Trip Home Page Bottomsheet"),
    HOME_PAGE_NUDGE("Return Trip Home Page Nudge"),
    RS_PAGE_NUDGE("Return Trip RS Page Nudge"),
    STATION_STATUS_BANNER("Return Trip Station Status Page Nudge"),
    STATION_STATUS_PAGE_WIDGET("Return Trip Station Status Page Widget")
}
