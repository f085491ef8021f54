/*
 * Calls the payment form API and turns any exception into ApiResponse2.Error. Depending on result,
 * it then wraps either the success data or a DefaultAPIException in a LoaderResult.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.async

import com.jalrono.lib.components.framework.DefaultAPIException
import core.LoaderResult
import response.ApiResponse2
import responsecast.successOf
import responsemapper.loadInBanner2

suspend fun TrainPaymentFormLoader.loadInBackground() = try {
    loadInBanner2(api.trainPaymentForm(paymentFormRequestData))
} catch (e: Exception) {
    ApiResponse2.Error(e)
}.run {
    if (result) {
        LoaderResult(successOf(this).data)
    } else {
        LoaderResult(DefaultAPIException())
    }
}
