/*
 * Fetches free-cancellation info through the given service on the IO dispatcher and returns it as
 * a Resource. Exceptions from the call or its conversion come back as Resource.Error rather than
 * being thrown.
 */
package com.jalrono.train.ixitrain.trainbooking.freecancellation.repository

import com.jalrono.train.ixitrain.trainbooking.freecancellation.model.FreeCancellationDataModel
import fd.ApiResponse2
import fd.Resource
import go.FreeCancellationRequest
import ho.FreeCancellationRepository
import io.FreeCancellationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import o1.toApiResponse2
import q1.asFailure
import q1.asSuccess

class FreeCancellationRepositoryImpl(private val service: FreeCancellationService) :
    FreeCancellationRepository {

    override suspend fun fetchFreeCancellationInfo(request: FreeCancellationRequest): Resource<FreeCancellationDataModel> {
        return withContext(Dispatchers.IO) {
            // Any failure while calling or converting becomes a failed result
            val output = try {
                service.getFreeCancellationInfo(FreeCancellationRequest.toJsonObject(request)).toApiResponse2()
            } catch (e: Exception) {
                ApiResponse2.Failure(e)
            }

            // isSuccess picks the branch, so asSuccess and asFailure are each called only on the
            // matching kind of response.
            if (output.isSuccess) {
                Resource.Success(output.asSuccess().data)
            } else {
                Resource.Error(output.asFailure().exception)
            }
        }
    }

}
