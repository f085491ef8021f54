/*
 * Shows a web payment page in the activity's WebView and hands the resulting payment id back to
 * the caller. onCreate registers the activity itself as a JavaScript bridge named
 * "paymentV2Events", then loads the intent's redirection URL with client, device and auth headers.
 * The page reports completion by calling paymentResponse with a JSON string. A non-empty
 * "paymentId" is returned with RESULT_OK; anything else shows an error toast and returns
 * RESULT_CANCELED, and both paths finish the activity.
 */
package com.jalrono.payment.web

import android.app.Activity
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.jalrono.analytics.JalronoTracker
import com.jalrono.lib.auth.IxiAuth
import com.jalrono.lib.components.activity.GenericWebViewActivity
import com.jalrono.lib.utils.AppUtils
import com.jalrono.lib.utils.ClientIdentifier
import com.jalrono.lib.utils.R
import com.jalrono.lib.utils.http.HttpClient
import org.json.JSONException
import org.json.JSONObject
import com.jalrono.lib.utils.JsonUtils
import com.jalrono.lib.utils.StringUtils

/**
 * Payment activity which processes entire ZestMoney flow
 */
class ZestMoneyPaymentActivity : GenericWebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tracker = JalronoTracker.getInstance()
        tracker.appseeModule.registerWebView(webView)
        // Registered before the page is loaded so the page's scripts can reach the bridge methods
        // below.
        webView.addJavascriptInterface(this, "paymentV2Events")
        val paymentUrl = intent.getSerializableExtra("KEY_REDIRECTION_URL") as String

        val headers = HashMap<String, String>().apply {
            put("clientId", HttpClient.getInstance().ixiSrc)
            put("apiKey", HttpClient.getInstance().apiKey)
            put("appVersion", AppUtils.getVersionCode(this@ZestMoneyPaymentActivity).toString())
            put("deviceId", AppUtils.getDeviceIdHash(this@ZestMoneyPaymentActivity))
            put("uuid", ClientIdentifier(this@ZestMoneyPaymentActivity).clientId.toString())
            put("Authorization", IxiAuth.getInstance().authToken)
        }

        // The headers are sent with this initial page request.
        webView.loadUrl(intent.getSerializableExtra("KEY_REDIRECTION_URL") as String, headers)
    }

    /**
     * Always true, so a page can detect that it is running inside this bridge.
     */
    @JavascriptInterface
    fun isJalronoAndroidWebView(): Boolean {
        return true
    }

    /**
     * Malformed JSON is caught and leaves zestPlan empty, so it ends on the cancel path; for
     * example {"paymentId":"p1"} returns OK with "p1", while {} cancels.
     */
    @JavascriptInterface
    fun paymentResponse(stringifiedJson: String) {
        var zestPlan = ""
        try {
            val json = JSONObject(stringifiedJson)
            if (JsonUtils.hasKey(json, "paymentId")) {
                zestPlan = JsonUtils.getString(json, "paymentId", "")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (StringUtils.isNotEmpty(zestPlan)) {
            // Reuses the launching intent as the result, so the caller gets its original extras
            // plus the id.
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
