package com.jalrono.train.ixitrain.home.home.forms.hotel.location

import android.app.Activity
import android.location.Location
import com.jalrono.lib.utils.LocationHelper
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Asks the location helper of the hotel search for the location and waits for its answer. */
class LocationFetcherImpl(private val activity: Activity) : LocationFetcher {

    override suspend fun getCurrentLocation(): Location? = suspendCoroutine { continuation ->
        LocationHelper.getInstance(activity).requestLocation(true, true, object : LocationHelper.Callback {
            override fun onLocationRequested() {
            }

            override fun onLocationReceived(location: Location) {
                continuation.resume(location)
            }

            override fun onError() {
                continuation.resume(null)
            }
        })
    }
}
