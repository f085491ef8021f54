package com.jalrono.train.ixitrain.aadhar

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import aadhaarlink.AadhaarCancelDialogListener
import aadhaarlink.AadhaarExitDialogListener
import aadhaarlink.AadhaarLinkPostExecuteListener
import aadhaarlink.AadhaarLinkStatusObserver
import aadhaarlink.UpdateAadharLinkingViewModel

import analytics.AnalyticsConstants

import com.jalrono.lib.auth.IxiAuth
import com.jalrono.lib.common.login.ui.NavigationClickListener
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.train.ixitrain.R

import common.LanguageManager
import com.jalrono.train.ixitrain.util.TrainSessionUtils as UserIdHelper

import config.RemoteConfig

import databinding.ActivityAadharLinkWebViewBinding

import loader.LoaderUtils

import org.json.JSONException
import org.json.JSONObject

import scripts.AadhaarScriptRunnable

import tasks.IpHashCheckTask

import aadhaar.AadhaarRetryState
import retrystate.PostBookRetryData as TrackingData

import java.util.Date

import com.jalrono.lib.utils.AppUtils
import utils.DeviceInfo
import utils.DeviceUtils
import com.jalrono.lib.utils.StringUtils

class AadhaarLinkWebViewActivity : BaseAppCompatActivity() {

    enum class MODE {
        SEND_RESULT_BACK,
        DEEPLINK,
        POST_BOOK
    }

    companion object {
        const val defaultCode = 0

        fun requestAadharLink(activity: AadhaarLinkWebViewActivity, id: String) {
            val updateAadharLinkingViewModel =
                ViewModelProviders.of(activity).get(UpdateAadharLinkingViewModel::class.java)
            updateAadharLinkingViewModel.requestStatus.observe(
                activity,
                AadhaarLinkStatusObserver(activity, 0)
            )
            updateAadharLinkingViewModel.updateAadharLinkRequestStatus("REQUESTED", id)
        }
    }


    var backUrl: String? = null
    var errorCode: String? = null
    var tripId: String? = null
    var loginId: String? = null
    lateinit var mode: MODE

    lateinit var binding: ActivityAadharLinkWebViewBinding

    // Collect the user details
    private var scriptTemplate: String? = null
    var bottomSheetVisible = false

    private val userIdProvider: Lazy<String> = lazy {
        UserIdHelper.getUserId(this)
    }

    private fun getSavedUserId(): String = userIdProvider.value

    fun showBottomSheet(mode: AadharLinkingBottomSheetFragment.Mode,errorMessage:String?,popUpName:String?){
        val fragment:AadharLinkingBottomSheetFragment
        if (this.mode == MODE.POST_BOOK) {
            fragment = AadharLinkingBottomSheetFragment.Factory.newInstance(
                mode,"Booking limit reached pop up",errorMessage, AadharLinkingBottomSheetFragment.LaunchPage.POST_BOOK
            )
        }else{
            fragment = AadharLinkingBottomSheetFragment.Factory.newInstance(
                mode, popUpName ?: "", errorMessage ,AadharLinkingBottomSheetFragment.LaunchPage.DEFAULT
            )
        }
        fragment.listener = AadhaarLinkingCallbacks(fragment, this)
        fragment.show(supportFragmentManager, AadharLinkingBottomSheetFragment.TAG)

    }

    fun injectUserDetails(irctcId: String, irctcPassword: String?) {

        val scriptContent = scriptTemplate?.let { template ->
            val updatedScript = template.replace("IRCTC_ID", irctcId)
                .replace("IRCTC_PASSWORD", irctcPassword ?: "")

                .replace(
                    "USER_FULL_NAME",
                    IxiAuth.getInstance().userName
                )
            updatedScript
        }
        scriptContent?.let {
            runOnUiThread(AadhaarScriptRunnable(2, this, it))
        }

    }

    @JavascriptInterface
    fun getUserData(script: String) {

        scriptTemplate = script

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        val ipHash = prefs.getString(
            "ip_hash", null
        )

        if (!TextUtils.isEmpty(ipHash)) {
            val checkTask: IpHashCheckTask = IpHashCheckTask(this, getSavedUserId())
            checkTask.setPostExecuteListener(AadhaarLinkPostExecuteListener(this))
            checkTask.execute()
        }

        injectUserDetails(getSavedUserId(), null)
    }

    @JavascriptInterface
    fun onAadhaarLinkFailed(type: Int, message: String) {
        val outOfSyncAadharFragment =
            AadharLinkingBottomSheetFragment.Mode.LINKING_FAILED
        if (mode == MODE.SEND_RESULT_BACK) {
            if (type == 1) {
                val intent = Intent()
                intent.putExtra("RESULT_KEY_EXTRA_MESSAGE", message)
                setResult(2003, intent)
            } else {
                setResult(2003)
            }
            finish()
        } else if (mode == MODE.DEEPLINK || mode == MODE.POST_BOOK) {
            if (type == 1) {
                showBottomSheet(
                    outOfSyncAadharFragment,
                    message,
                    "Aadhaar Failed Pop Up"
                )
            }else{
                showBottomSheet(
                    mode = outOfSyncAadharFragment,
                    errorMessage = null,
                    popUpName = ""
                )
            }
        }
    }

    @JavascriptInterface
    fun onAadhaarLinkRequested(userId: String) {
        if (TextUtils.isEmpty(getSavedUserId())) {
            UserIdHelper.saveUserId(this, userId)
        }
        runOnUiThread { requestAadharLink(this, userId) }
    }

    @JavascriptInterface
    fun showLoader() {
        LoaderUtils.showLoader(this)
    }

    @JavascriptInterface
    fun hideLoader() {
        LoaderUtils.hideLoader(this)
    }

    @JavascriptInterface
    fun onBackCallback(jsString: String) {
        this.backUrl = jsString
    }

    @JavascriptInterface
    fun bottomsheetVisibleCallback(){
        this.bottomSheetVisible = true
    }

    override fun onBackPressed() {
        if (this.webView.canGoBack() && !bottomSheetVisible) {
            this.webView.goBack()
        } else {
            if (this.backUrl != null && bottomSheetVisible) {
                this.webView.loadUrl(this.backUrl!!)
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.are_you_sure))
                builder.setMessage(getString(R.string.exit_aadhar_linking_flow))
                builder.setPositiveButton(
                    R.string.yes,
                    AadhaarExitDialogListener(this, 0)
                )
                builder.setNegativeButton(
                    R.string.cancel,
                    AadhaarCancelDialogListener()
                )
                builder.create().show()
            }
        }
    }

    //region views

    lateinit var webView: WebView
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_aadhar_link_web_view)
        mode = intent.getSerializableExtra("KEY_MODE") as? MODE ?: MODE.SEND_RESULT_BACK
        errorCode = intent.getStringExtra("KEY_ERROR_CODE")
        tripId = intent.getStringExtra("TRIP_ID")
        loginId = intent.getStringExtra("ERROR_CODE")
        webView = binding.webview
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        webView.settings.saveFormData = false
        webView.settings.setSupportZoom(true) //Zoom Control on web
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(this, "jalronoEvents")
        webView.webChromeClient = AadhaarWebChromeClient()
        WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(this))
        val manager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.setAcceptThirdPartyCookies(webView, true)
        }
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.isFocusable = true
        val json = RemoteConfig.getInstance().getJSONObject("irctcLinkAadharConfig", JSONObject())
        webView.loadUrl(json.optString("url", "https://www.irctc.co.in/nget/train-search"))
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.title = getString(R.string.link_aadhar)
        binding.toolbar.setNavigationOnClickListener(
            NavigationClickListener(
                this, 3
            )
        )
        showLoader()
    }

    private inner class AadhaarWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            val context: Context = this@AadhaarLinkWebViewActivity
            val json = JSONObject()
            try {
                json.put("flowType", "trainAadhaarLink")
                DeviceInfo(context)
                json.put("uuid", DeviceInfo.uuid)
                json.put("deviceTime", Date().time)
                json.put("providerId", "IRCTC")
                json.put("os", "android")
                json.put(
                    "isAadhaarNativeFlow",
                    RemoteConfig.getInstance()
                        .getJSONObject("irctcLinkAadharConfig", JSONObject())
                        .optBoolean("isAadhaarNativeFlow", false)
                )
                json.put("versionName", AppUtils.getVersionName(context))
                json.put("versionCode", AppUtils.getVersionCode(context).toInt())
                json.put("packageName", context.packageName)
                json.put(
                    "languageCode",
                    LanguageManager.getInstance().getLanguage(context).code
                )
                json.put("ixiSrc", AnalyticsConstants.Source.ixiSrc)
                if (StringUtils.isNotEmpty(IxiAuth.getInstance().uid)) {
                    json.put("ixiUid", IxiAuth.getInstance().uid)
                }
                if (StringUtils.isNotEmpty(DeviceUtils.getEncodedDeviceId(context))) {
                    json.put("encodedDeviceId", DeviceUtils.getEncodedDeviceId(context))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            view.loadUrl("javascript:(function() {if (!window.jalronoData) {window.jalronoData=$json}})();")
            view.loadUrl(
                "javascript:(function() { \n document.addEventListener(\"DOMContentLoaded\", function(event) { \n var s = document.createElement('script');\n  s.async = 1;\n  s.src = '" +
                    NetworkUtils.getBaseUrl() +
                    "/ixi-api/scriptLoadTrains.js';\n  var e = document.getElementsByTagName('script')[0];\n  (e.parentNode || document.body).insertBefore(s, e);\n});})();\n"
            )
        }
    }

    private class AadhaarLinkingCallbacks(
        private val fragment: Fragment,
        private val activity: AadhaarLinkWebViewActivity
    ) : AadharLinkingBottomSheetFragment.Callback {
        override fun onCancel() {
            (fragment as AadharLinkingBottomSheetFragment).dismissAllowingStateLoss()
            activity.finish()
        }

        override fun onLinkNow() {

            (fragment as AadharLinkingBottomSheetFragment).dismissAllowingStateLoss()

            val intent = Intent().apply {
                putExtra("errorCode", activity.errorCode)
                putExtra("tripId", activity.tripId)
                putExtra("loginId", activity.loginId)
            }

            TrackingData.errorCode = activity.errorCode.toString()

            TrackingData.tripId = activity.tripId.toString()

            TrackingData.loginId = activity.loginId.toString()

            activity.setResult(2004, intent)
            activity.finish()
        }

        override fun onChangeId() {
            (fragment as AadharLinkingBottomSheetFragment).dismissAllowingStateLoss()
            activity.startActivity(activity.intent)
            activity.finish()
        }

        override fun onNotifyMe() {
            (fragment as AadharLinkingBottomSheetFragment).dismissAllowingStateLoss()
            AadhaarRetryState.pendingSource = "Aadhaar retry pop up"
            activity.startActivity(activity.intent)
            activity.finish()
        }

        override fun onClose() {
            val resultCode = defaultCode
            val intent = Intent()
            activity.setResult(2005, intent)
            activity.finish()
        }

        override fun onRetry() {
            (fragment as AadharLinkingBottomSheetFragment).dismissAllowingStateLoss()
        }

    }
}
