/*
 * Sends a user's location to the tracking service on the IO dispatcher and reduces the response to
 * a single success flag.
 */
package com.jalrono.train.ixitrain.locationtracking

import app.core.train.data.locationtracking.LocationRepository
import app.core.train.data.locationtracking.LocationTrackingService
import app.core.train.data.locationtracking.UserLocationParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationTrackingRepositoryImpl(
    private val locationTrackingService: LocationTrackingService
) : LocationRepository {

    override suspend fun updateUserLocation(
        userLocationRequest: UserLocationParams
    ): Boolean = withContext(Dispatchers.IO) {
        // Only isSuccessful is used, so any non-2xx reply gives false, the body is ignored, and
        // exceptions from the call reach the caller.
        locationTrackingService.updateLocation(userLocationRequest).isSuccessful
    }

}
