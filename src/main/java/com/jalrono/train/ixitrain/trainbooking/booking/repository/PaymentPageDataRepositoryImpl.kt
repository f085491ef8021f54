/*
 * Fetches the payment page data for a trip on the IO dispatcher and turns the service result into
 * a Resource. Errors are returned as Resource.Failure instead of being thrown.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.repository

import apiresponse.toResult
import apiresult.asFailure
import apiresult.asSuccess
import bookingrepository.PaymentPageDataRepository
import bookingservice.PaymentPageDataService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import paymentpage.PaymentPageData
import resource.ApiResponse2
import resource.Resource

class PaymentPageDataRepositoryImpl(
    private val service: PaymentPageDataService
) : PaymentPageDataRepository {

    override suspend fun getPaymentPageData(tripId: String): Resource<PaymentPageData> {
        return withContext(Dispatchers.IO) {
            // Any exception from the service call or from toResult becomes an
            // ApiResponse2.Failure. Both success and error then go through the same isSuccess
            // check.
            val response = try {
                service.getPaymentPageData(tripId).toResult()
            } catch (exception: Exception) {
                ApiResponse2.Failure(exception)
            }
            if (response.isSuccess) {
                Resource.Success(data = response.asSuccess().data)
            } else {
                // The Failure carries no data, only the exception.
                Resource.Failure(data = null, exception = response.asFailure().exception)
            }
        }
    }
}
