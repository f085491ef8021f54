/*
 * Background task that posts the transaction id, payment reference and optional cardIsn as JSON to
 * payments/v1/payment-mode under the network base URL, then turns the JSON reply into a
 * ResultWrapper holding either PaymentData or a ResultException. doInBackground does the request
 * and parsing off the main thread, and onPostExecute hands the result to the caller's
 * MutableLiveData on the main thread. As an AsyncTask, each instance can be executed only once.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.async

import androidx.lifecycle.MutableLiveData
import android.os.AsyncTask
import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import com.jalrono.lib.common.json.JsonUtils
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.data.result.ResultWrapper
import com.jalrono.lib.network.http.HttpClient
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentData
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class UpdatedPaymentDataTask(
        private val transactionId: String,
        private val paymentReference: String,
        private val cardIsn: String?,
        private val taskResultLiveData: MutableLiveData<ResultWrapper<PaymentData, ResultException>>
) : AsyncTask<Unit, Unit, ResultWrapper<PaymentData, ResultException>>() {

    @Keep
    private data class UpdatedPaymentDataTaskPayload(
            val paymentReference: String,
            val txnId: String,
            val cardIsn: String?
    )

    private val tag = UpdatedPaymentDataTask::class.java.simpleName

    override fun doInBackground(vararg params: Unit): ResultWrapper<PaymentData, ResultException> {
        try {

            val payload = UpdatedPaymentDataTaskPayload(
                    paymentReference, transactionId, cardIsn
            )

            val payloadString = GsonBuilder().create().toJson(payload, UpdatedPaymentDataTaskPayload::class.java)

            val response = HttpClient.getInstance().execute(
                    JSONObject::class.java,
                    NetworkUtils.getBaseUrl() + "/payments/v1/payment-mode",
                    HttpClient.MediaTypes.JSON,
                    payloadString,
                    false
            )

            response.toString()

            // The errors key is checked before data, so a reply carrying both yields the error,
            // and a reply with neither yields DefaultAPIException; an errors object without code
            // or message throws JSONException, which is caught below.
            return when {
                JsonUtils.hasValue(response, "errors") -> ResultWrapper(ResultException(
                        response.getJSONObject("errors").getInt("code"),
                        response.getJSONObject("errors").getString("message")
                ))

                JsonUtils.hasValue(response, "data") -> ResultWrapper(GsonBuilder().create().fromJson(response.getJSONObject("data").toString(), PaymentData::class.java))

                else -> ResultWrapper(DefaultAPIException())
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Reached only after an IOException or JSONException; any other exception escapes the
        // task.
        return ResultWrapper(DefaultAPIException())
    }

    override fun onPostExecute(result: ResultWrapper<PaymentData, ResultException>) {
        super.onPostExecute(result)
        // onPostExecute runs on the main thread, so value can be set directly here.
        taskResultLiveData.value = result
    }
}
