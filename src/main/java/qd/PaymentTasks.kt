package qd

import android.os.AsyncTask
import com.google.gson.Gson
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.utils.http.HttpClient
import com.jalrono.payment.async.PaymentsViewModel
import com.jalrono.payment.async.UpdatedPaymentDataTask
import com.jalrono.payment.models.PaymentStatus
import com.jalrono.payment.paylater.PaymentData
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.UseIxiMoneyResponse
import org.json.JSONObject
import result.ResultWrapper
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a payment once the chosen payment mode is saved for the transaction; a failure to save
 * it resumes with the exception, so the payment does not start.
 */
class PaymentDataCallback(
    private val continuation: Continuation<ResultWrapper<PaymentData, ResultException>>,
    private val viewModel: PaymentsViewModel
) : UpdatedPaymentDataTask.PaymentDataCallback {
    override fun onResult(paymentDataResult: ResultWrapper<PaymentData, ResultException>) {
        val exception = paymentDataResult.exception
        if (exception == null) continuation.resume(paymentDataResult) else continuation.resumeWithException(exception)
    }
}

/** Fetches the payment status of a transaction from its status URL. */
class PaymentStatusTask(private val callback: Callback) : AsyncTask<String, Void, PaymentStatus>() {

    interface Callback {
        fun onResult(status: PaymentStatus)
    }

    override fun doInBackground(vararg urls: String): PaymentStatus {
        val status = PaymentStatus()
        try {
            val result = HttpClient.getInstance().fetch(JSONObject::class.java, urls[0])
            val errors = result.optJSONObject("errors")
            val data = result.optJSONObject("data")
            when {
                errors != null -> status.resultException = ResultException(errors.getInt("code"), errors.getString("message"))
                data != null -> return Gson().fromJson(data.toString(), PaymentStatus::class.java)
                else -> status.resultException = DefaultAPIException()
            }
        } catch (e: Exception) {
            status.resultException = DefaultAPIException()
        }
        return status
    }

    override fun onPostExecute(status: PaymentStatus) {
        callback.onResult(status)
    }
}

class PaymentStatusCallback(private val continuation: Continuation<PaymentStatus>) : PaymentStatusTask.Callback {
    override fun onResult(status: PaymentStatus) = continuation.resume(status)
}

/** Applies the customer's money in the app to a transaction, or takes it off again. */
class UseIxiMoneyTask(private val transactionId: String, private val callback: UseIxiMoneyCallback) :
    AsyncTask<Boolean, Void, ResultWrapper<UseIxiMoneyResponse, ResultException>>() {

    override fun doInBackground(vararg apply: Boolean?): ResultWrapper<UseIxiMoneyResponse, ResultException> =
        try {
            val result = HttpClient.getInstance().executeRequest(
                JSONObject::class.java, NetworkUtils.getBaseUrl() + "/payments/v1/options/" + transactionId,
                HttpClient.Method.PUT, JSONObject().put("applyBurn", apply[0] == true).toString(), false
            )
            val errors = result.optJSONObject("errors")
            val data = result.optJSONObject("data")
            when {
                errors != null -> ResultWrapper(ResultException(errors.getInt("code"), errors.getString("message")))
                data != null -> ResultWrapper(Gson().fromJson(data.toString(), UseIxiMoneyResponse::class.java))
                else -> ResultWrapper(DefaultAPIException())
            }
        } catch (e: Exception) {
            ResultWrapper(e)
        }

    override fun onPostExecute(result: ResultWrapper<UseIxiMoneyResponse, ResultException>) {
        callback.onResult(result)
    }
}

class UseIxiMoneyCallback(
    private val continuation: Continuation<ResultWrapper<UseIxiMoneyResponse, ResultException>>
) {
    fun onResult(result: ResultWrapper<UseIxiMoneyResponse, ResultException>) = continuation.resume(result)
}
