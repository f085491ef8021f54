package logging

import android.util.Log
import org.json.JSONObject

/** Logs the payloads sent to the payment gateway, less their OTP and tokens (card payloads are never passed here). */
object PayloadLogger {
    private val secrets = listOf("otp", "clientAuthToken", "directWalletToken")

    @JvmStatic
    fun log(payload: JSONObject, action: String) {
        // a copy, as the payload itself still goes to the gateway; a request keeps its payload under "payload"
        val shown = JSONObject(payload.toString())
        secrets.forEach { shown.remove(it); shown.optJSONObject("payload")?.remove(it) }
        Log.d("PayloadLogger", "$action: $shown")
    }
}
