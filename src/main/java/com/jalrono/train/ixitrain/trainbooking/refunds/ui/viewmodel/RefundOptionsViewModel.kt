/*
 * Loads refund options in the background and publishes them through LiveData.
 * FetchRefundOptionsTask builds the URL from the transaction id and refund reason, fetches JSON,
 * and maps it to a Resource. An "errors" object becomes an error with its code and message, a
 * "data" object is parsed by Gson into RefundOptions, and anything else becomes a generic error.
 * onPostExecute then posts that Resource to the LiveData passed into the task.
 */
package com.jalrono.train.ixitrain.trainbooking.refunds.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.RefundOptions
import http.JsonRequests
import json.JsonUtils
import org.json.JSONObject
import resource.Resource
import task.BaseAsyncTask
import java.io.IOException

class RefundOptionsViewModel : ViewModel() {

    /**
     * This is a Lazy wrapper, not the LiveData itself; reading .value creates the MutableLiveData
     * on first access.
     */
    val _refundOptionsLiveData = lazy { MutableLiveData<Resource<RefundOptions>>() }

    class FetchRefundOptionsTask(
        var paymentTransactionId: String?,
        var refundReason: String?,
        val liveData: MutableLiveData<Resource<RefundOptions>>
    ) : BaseAsyncTask() {

        override fun doInBackground(vararg voids: Void?): Any {
            try {
                val url =
                    NetworkUtils.getBaseUrl() + "/payments/v1/refund-options?paymentTransactionId=" + paymentTransactionId + "&productType=TRAIN&refundReason=" + refundReason
                val response = JsonRequests.fetch(
                    JSONObject::class.java,
                    url,
                    true
                )
                // A null response skips both checks and reaches the generic error at the end.
                response?.let {
                    // Errors win: a body that holds both errors and data returns an error.
                    if (JsonUtils.hasKey("errors", it)) {
                        return Resource.Error(
                            exception = ResultException(
                                it.getJSONObject("errors").getInt("code"),
                                it.getJSONObject("errors").getString("message")
                            )
                        )
                    }
                    // A null result from Gson also falls through to the generic error.
                    if (JsonUtils.hasKey("data", it)) {
                        val result = Gson().fromJson(
                            JsonUtils.get("data", it).toString(),
                            RefundOptions::class.java
                        )
                        result?.let {
                            return Resource.Success<RefundOptions>(it)
                        }
                    }
                }
            } catch (e: IOException) {
                // Only IOException is caught here; other exceptions are not turned into a
                // Resource.
                e.printStackTrace()
                return Resource.Error(exception = e)
            }
            return Resource.Error(exception = Exception("Error in fetching refund options"))
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            liveData.postValue(result as Resource<RefundOptions>)
        }
    }
}
