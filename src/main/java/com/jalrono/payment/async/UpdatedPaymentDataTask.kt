/*
 * Sends the chosen payment mode for a transaction to the payments endpoint on a background thread
 * and hands the parsed PaymentData, or an error, to a callback on the main thread. doInBackground
 * builds either a plain payload or, when emiExtras is given, an EMI payload that adds bankCode and
 * emiDetails. It then POSTs the payload as JSON and reads the response, where "errors" wins over
 * "data". IO and JSON failures come back as error results instead of being thrown. onPostExecute
 * then passes the result to PaymentDataCallback.
 */
package com.jalrono.payment.async

import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.JsonUtils
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.utils.http.HttpClient
import com.jalrono.payment.paylater.PaymentData
import java.io.IOException
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject
import result.ResultWrapper

class UpdatedPaymentDataTask(
    private val transactionId: String,
    private val paymentReference: String,
    private val cardIsn: String?,
    private val callback: PaymentDataCallback,
    private val emiExtras: JSONObject?,
    private val saveUserAccountInfo: Boolean,
) : AsyncTask<Unit, Void, ResultWrapper<PaymentData, ResultException>>() {

    /**
     * Open so the EMI payload can extend it. The JSON keys come from SerializedName, so
     * transactionId is sent as "txnId".
     */
    open class UpdatedPaymentDataTaskPayload(
        @SerializedName("paymentReference") private val paymentReference: String,
        @SerializedName("txnId") private val txnId: String,
        @SerializedName("cardIsn") private val cardIsn: String?,
        @SerializedName("saveUserAccountInfo") private val saveUserAccountInfo: Boolean,
    ) : Serializable

    class EmiPaymentDataTaskPayload(
        paymentReference: String, txnId: String, cardIsn: String?,
        saveUserAccountInfo: Boolean,
        @SerializedName("bankCode") private val bankCode: String?,
        @SerializedName("emiDetails") private val emiDetails: EmiDetails?,
    ) : UpdatedPaymentDataTaskPayload(
        paymentReference, txnId, cardIsn, saveUserAccountInfo
    )

    /**
     * The rate is sent under the key "interestPercent", not under its property name.
     */
    data class EmiDetails(
        @SerializedName("emiTenure") private val emiTenure: Int,
        @SerializedName("interestPercent") private val emiInterestRate: Double,
    ) : Serializable

    override fun doInBackground(vararg params: Unit): ResultWrapper<PaymentData, ResultException>? {
        return try {
            val jsonData: UpdatedPaymentDataTaskPayload
            // Gson serializes by the type it is given, so this class has to change along with the
            // payload. With the base class, bankCode and emiDetails would be left out of the
            // request body.
            var resultDataTaskPayloadClass: Class<out UpdatedPaymentDataTaskPayload> =
                UpdatedPaymentDataTaskPayload::class.java
            if (emiExtras != null) {
                resultDataTaskPayloadClass = EmiPaymentDataTaskPayload::class.java
                val emiData: EmiDetails?
                val emiDetailsJson = emiExtras.getJSONObject("emiDetails")
                val bankCode = emiExtras.optString("bankCode")
                // getInt and getDouble also throw a JSONException when a key is missing or not
                // numeric.
                emiData = EmiDetails(emiDetailsJson.getInt("emiTenure"), emiDetailsJson.getDouble("interestPercent"))
                jsonData = EmiPaymentDataTaskPayload(
                    paymentReference, transactionId, cardIsn, saveUserAccountInfo,
                    bankCode = bankCode, emiDetails = emiData
                )
            } else {
                jsonData =
                    UpdatedPaymentDataTaskPayload(paymentReference, transactionId, cardIsn, saveUserAccountInfo)
            }
            val result = HttpClient.instance.executeRequest(
                JSONObject::class.java, NetworkUtils.getBaseUrl() + "/payments/v1/payment-mode",
                HttpClient.Method.POST, Gson().toJson(jsonData, resultDataTaskPayloadClass), false
            )
            when {
                // "errors" is checked first, so a response that has both "errors" and "data" is
                // treated as a failure.
                JsonUtils.hasValue(result, "errors") -> {
                    result.toString()
                    // A code that is not an integer throws a JSONException, which ends in the
                    // catch below instead of this branch.
                    val code = result.getJSONObject("errors").getInt("code")
                    val message = result.getJSONObject("errors").getString("message")
                    ResultWrapper(ResultException(code, message))
                }
                // Only the "data" object is handed to Gson, which maps it onto PaymentData.
                JsonUtils.hasValue(result, "data") -> {
                    result.toString()
                    val data =
                        GsonBuilder().create()
                            .fromJson(result.getJSONObject("data").toString(), PaymentData::class.java)
                    ResultWrapper(data)
                }
                else -> ResultWrapper(DefaultAPIException())
            }
        } catch (e: IOException) {
            ResultWrapper(e)
        } catch (e: JSONException) {
            ResultWrapper(e)
        }
    }

    /**
     * AsyncTask runs this on the main thread after doInBackground, so the callback can touch the
     * UI.
     */
    override fun onPostExecute(result: ResultWrapper<PaymentData, ResultException>) {
        super.onPostExecute(result)
        callback.onResult(result)
    }

    interface PaymentDataCallback {
        fun onResult(paymentDataResult: ResultWrapper<PaymentData, ResultException>)
    }
}
