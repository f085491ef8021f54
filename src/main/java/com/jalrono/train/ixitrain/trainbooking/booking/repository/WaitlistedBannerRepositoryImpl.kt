/*
 * Fetches the waitlisted banner for a trip on the IO dispatcher and maps the service result into a
 * Resource. Exceptions are caught and returned as a Failure.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.repository

import apiresponse.toResult
import apiresult.asFailure
import apiresult.asSuccess
import bookingrepository.WaitlistedBannerRepository
import bookingservice.WaitlistedBannerService
import com.jalrono.train.ixitrain.trainbooking.booking.model.response.WaitlistedBannerResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resource.ApiResponse2
import resource.Resource

class WaitlistedBannerRepositoryImpl(
    private val waitlistedBannerService: WaitlistedBannerService
) : WaitlistedBannerRepository {

    /**
     * This function carries no override modifier, so it is a member of this class and not an
     * implementation of a WaitlistedBannerRepository method.
     */
    suspend fun getWaitlistedBannerData(tripId: String): Resource<WaitlistedBannerResponse> {
        return withContext(Dispatchers.IO) {
            // Exceptions thrown while calling the service or converting its response are wrapped
            // as ApiResponse2.Failure. Callers therefore always receive a Resource.
            val response = try {
                waitlistedBannerService.getWaitlistedBanner(tripId)
                    .toResult()
            } catch (exception: Exception) {
                ApiResponse2.Failure(exception)
            }
            if (response.isSuccess) {
                Resource.Success(data = response.asSuccess().data)
            } else {
                // The data argument is left out here, so its default value from Resource.Failure
                // is used.
                Resource.Failure(exception = response.asFailure().exception)
            }
        }
    }

}
