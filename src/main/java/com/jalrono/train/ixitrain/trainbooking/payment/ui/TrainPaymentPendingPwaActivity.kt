package com.jalrono.train.ixitrain.trainbooking.payment.ui

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.jalrono.lib.common.R
import com.jalrono.lib.common.pwa.JalronoSdkActivity
import com.jalrono.lib.common.pwa.JalronoSdkActivityParams
import com.jalrono.lib.common.pwa.PwaFragment
import com.jalrono.lib.utils.http.HttpClient
import com.jalrono.payment.models.PaymentStatus
import helpers.FragmentUtils
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The page of a payment the gateway has not confirmed yet, as the payment screen opens it (request
 * 112, the page's address in KEY_ACTIVITY_PARAMS). When the page moves to the payment's status
 * address, the status is read: paid closes with 162, failed with 163, each with the status under
 * KEY_PAYMENT_STATUS_AFTER_PENDING; still pending keeps the page.
 */
class TrainPaymentPendingPwaActivity : JalronoSdkActivity() {

    override fun attachPolicyFragment(jalronoSdkActivityParams: JalronoSdkActivityParams) {
        val fragment = FragmentUtils.findOrAddFragment(supportFragmentManager, TAG, R.id.content_view) {
            PwaFragment().apply { arguments = PwaFragment.arguments(jalronoSdkActivityParams) }
        }
        fragment.listener = listener
    }

    override fun onPageNavigated(url: String): Boolean {
        if (!url.contains(STATUS_PATH)) {
            return super.onPageNavigated(url)
        }
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val status = try {
                val answer = HttpClient.getInstance().get(JSONObject::class.java, url)
                answer?.optJSONObject("data")?.let { Gson().fromJson(it.toString(), PaymentStatus::class.java) }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { onPaymentStatus(status) }
        }
        executor.shutdown()
        return true
    }

    private fun onPaymentStatus(status: PaymentStatus?) {
        val resultCode = when (status?.currentStatus) {
            PaymentStatus.CurrentStatus.SUCCESS -> 162
            PaymentStatus.CurrentStatus.FAILURE -> 163
            else -> return
        }
        setResult(resultCode, Intent().putExtra("KEY_PAYMENT_STATUS_AFTER_PENDING", status))
        finish()
    }

    companion object {
        const val TAG = "TrainPaymentPendingPwaFragment"

        /** The address of a payment's status at the server. */
        const val STATUS_PATH = "/payments/v1/status/"
    }
}
