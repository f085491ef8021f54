/*
 * Runs as a background WorkManager job that reads the device's last known location, drops it if
 * the filter rejects it, and posts it with the user's auth tokens to the tracking service. Control
 * goes from doWork to LocationHelper and LocationFilter, then into UserLocationParams and the
 * repository, whose boolean picks the job outcome.
 */
package com.jalrono.train.ixitrain.locationtracking

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.core.lib.utils.location.LocationHelper
import app.core.train.data.locationtracking.LocationFilter
import app.core.train.data.locationtracking.LocationTrackingService
import app.core.train.data.locationtracking.UserLocationParams
import com.jalrono.lib.auth.IxiAuth
import com.jalrono.lib.utils.http.NetworkManager
import com.jalrono.lib.utils.http.retrofit.RetrofitManagerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationTrackingWorker(
        private val context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams) {

    /**
     * Built once per worker instance from the shared network manager's Retrofit setup.
     */
    private val locationRepository = LocationTrackingRepositoryImpl(
            (NetworkManager.instanceHolder.getInstance().retrofit() as RetrofitManagerImpl)
                    .createService(LocationTrackingService::class.java)
    )

    override suspend fun doWork(): Result {
        val locationHelper = LocationHelper(context)
        // With no location yet the job asks WorkManager to retry later instead of failing.
        val location = locationHelper.getLastKnownLocation() ?: return Result.retry()

        // Locations rejected by the filter are not sent
        if (!LocationFilter.isValidLocation(location)) {
            return Result.failure()
        }

        val latitude = location.latitude
        val longitude = location.longitude
        val networkTime = location.time
        val accessToken = IxiAuth.getInstance().getAccessToken()
        val secondaryToken = IxiAuth.getInstance().getSecondaryToken()

        // Arguments are positional, so this order must match the UserLocationParams constructor.
        val userLocationRequest = UserLocationParams(
            latitude,
            longitude,
            networkTime,
            accessToken,
            secondaryToken
        )
        return withContext(Dispatchers.IO) {
            // A non-success response ends this run as failure, not retry.
            if (locationRepository.updateUserLocation(userLocationRequest)) {
                Result.success()
            } else {
                Result.failure()
            }
        }
    }

}
