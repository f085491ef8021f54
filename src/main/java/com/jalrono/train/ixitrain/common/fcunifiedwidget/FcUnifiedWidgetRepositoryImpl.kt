/*
 * Fetches content and fare info from the injected service on the IO dispatcher, so callers may
 * suspend from the main thread. Both methods share one flow: the raw response goes through
 * toResult into an ApiResponse2, a thrown exception becomes a failure, and the outcome is mapped
 * to a Resource.
 */
package com.jalrono.train.ixitrain.common.fcunifiedwidget

import apiresult.toResult
import com.jalrono.train.ixitrain.common.fcunifiedwidget.model.FcCMSContent
import com.jalrono.train.ixitrain.trainbooking.booking.model.response.FcOptInChargesResponse
import fcfare.FcFareInfoRequest
import fcwidget.FcUnifiedWidgetRepository
import fcwidget.FcUnifiedWidgetService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resource.ApiResponse2
import resource.Resource
import resultcast.asFailure
import resultcast.asSuccess

class FcUnifiedWidgetRepositoryImpl(private val service: FcUnifiedWidgetService) :
    FcUnifiedWidgetRepository {
    override suspend fun getContent(languageCode: String?): Resource<FcCMSContent?> =
        withContext(Dispatchers.IO) {
            // Any exception from the call or the conversion becomes a failure
            val result: ApiResponse2<FcCMSContent?> = try {
                toResult(service.getContent(languageCode))
            } catch (e: Exception) {
                ApiResponse2.Failure(e)
            }

            // A success may still carry null data; a failure yields Resource.Error with null data
            // and the caught or reported exception.
            if (result.isSuccess) {
                Resource.Success(asSuccess(result).data)
            } else {
                Resource.Error(null, asFailure(result).exception)
            }
        }

    /**
     * Not declared on the repository interface, so callers need this concrete type to reach it.
     */
    suspend fun getFcFareInfo(request: FcFareInfoRequest): Resource<FcOptInChargesResponse?> =
        withContext(Dispatchers.IO) {
            val result: ApiResponse2<FcOptInChargesResponse?> = try {
                toResult(service.getFcFareInfo(request))
            } catch (e: Exception) {
                ApiResponse2.Failure(e)
            }

            if (result.isSuccess) {
                Resource.Success(asSuccess(result).data)
            } else {
                Resource.Error(null, asFailure(result).exception)
            }
        }


}
