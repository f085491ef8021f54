package callback

import com.jalrono.payment.paylater.simpl.SimplFragment
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import org.json.JSONObject

/** The gateway's answers to the Simpl section: a payment's result goes to the section. */
class InitiateCallback(private val fragment: SimplFragment) : HyperPaymentsCallbackAdapter() {
    override fun onEvent(data: JSONObject, handler: DortarixResponseHandler?) {
        if (data.optString("event") == "process_result") SimplFragment.handleDortarixResult(fragment, data)
    }
}
