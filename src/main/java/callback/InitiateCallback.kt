package callback

import com.jalrono.payment.paylater.simpl.SimplFragment
import `in`.juspay.hypersdk.data.JuspayResponseHandler
import `in`.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter
import org.json.JSONObject

/** The gateway's answers to the Simpl section: a payment's result goes to the section. */
class InitiateCallback(private val fragment: SimplFragment) : HyperPaymentsCallbackAdapter() {
    override fun onEvent(data: JSONObject, handler: JuspayResponseHandler?) {
        if (data.optString("event") == "process_result") SimplFragment.handleJuspayResult(fragment, data)
    }
}
