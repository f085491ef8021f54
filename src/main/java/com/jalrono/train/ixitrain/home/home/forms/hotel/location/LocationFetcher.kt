package com.jalrono.train.ixitrain.home.home.forms.hotel.location

import android.location.Location

/** The device's current location for a "near me" search. */
interface LocationFetcher {

    /** The newest location known, or null when there is none or it may not be read. */
    suspend fun getCurrentLocation(): Location?
}
