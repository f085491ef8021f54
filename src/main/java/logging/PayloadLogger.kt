package logging

import android.util.Log
import org.json.JSONObject

/** Logs the payloads sent to the payment gateway (card payloads are never passed here). */
object PayloadLogger {
    @JvmStatic
    fun log(payload: JSONObject, action: String) {
        Log.d("PayloadLogger", "$action: $payload")
    }
}
