package com.jalrono.payment.web

import android.app.Activity
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.jalrono.analytics.JalronoTracker
import com.jalrono.lib.auth.IxiAuth
import com.jalrono.lib.common.activity.GenericWebViewActivity
import com.jalrono.lib.utils.DeviceUtils
import com.jalrono.lib.utils.R
import config.ClientConfig
import org.json.JSONException
import org.json.JSONObject
import utils.JsonUtils
import utils.PackageUtils
import utils.StringUtils
import utils.UuidFactory

/**
 * Payment activity which processes entire ZestMoney flow
 */
class ZestMoneyPaymentActivity : GenericWebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tracker = JalronoTracker.getInstance()
        tracker.appseeModule.registerWebView(webView)
        // Exposes this activity to page script as "paymentV2Events"; only the methods marked
        // @JavascriptInterface below are callable from the page.
        webView.addJavascriptInterface(this, "paymentV2Events")
        val paymentUrl = intent.getSerializableExtra("KEY_REDIRECTION_URL") as String

        // These headers go only with the first page request; later navigations made by the page
        // itself do not carry them.
        val headers = HashMap<String, String>().apply {
            put("clientId", ClientConfig.getInstance().ixiSrc)
            put("apiKey", ClientConfig.getInstance().apiKey)
            put("appVersion", PackageUtils.getVersionCode(this@ZestMoneyPaymentActivity).toString())
            put("deviceId", DeviceUtils.getDeviceId(this@ZestMoneyPaymentActivity))
            put("uuid", UuidFactory(this@ZestMoneyPaymentActivity).deviceUuid.toString())
            put("Authorization", IxiAuth.getInstance().authToken)
        }

        webView.loadUrl(intent.getSerializableExtra("KEY_REDIRECTION_URL") as String, headers)
    }

    /**
     * Lets the page detect that it is running inside the app's WebView.
     */
    @JavascriptInterface
    fun isJalronoAndroidWebView(): Boolean {
        return true
    }

    /**
     * Called by the page with a JSON string. The result is OK only when it holds a non-empty
     * "paymentId". Malformed JSON or a missing key gives a cancelled result with the generic error
     * toast. Either way the activity finishes.
     */
    @JavascriptInterface
    fun paymentResponse(stringifiedJson: String) {
        var zestPlan = ""
        try {
            val json = JSONObject(stringifiedJson)
            if (JsonUtils.hasKey(json, "paymentId")) {
                zestPlan = JsonUtils.getStringVal(json, "paymentId", "")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (StringUtils.isNotEmpty(zestPlan)) {
            // The payment id is added to the launching intent, which is returned as the result
            // data.
            intent.putExtra("KEY_ZEST_MONEY_PAYMENT_ID", zestPlan)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            Toast.makeText(this, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }
}
