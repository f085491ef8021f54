/*
 * Opens a payment redirect URL, passed as KEY_REDIRECT_URL, in a browser tab and returns the
 * parameters the browser sends back. onCreate picks a browser package that offers the Custom Tabs
 * service, stores it in CustomTabsHelper.packageNameToUse and launches the URL. A return through
 * onNewIntent has its URI query parsed by parseQuery and sent back as KEY_PAYPAL_PAYMENT_PARAMS
 * with RESULT_OK, or RESULT_CANCELED when nothing was parsed. If the activity resumes a second
 * time, it cancels and finishes.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.paypal

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.common.browser.customtabs.CustomTabsHelper
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class PaymentActivity : BaseAppCompatActivity() {

    /**
     * False until the first onResume has run.
     */
    private var mResumed = false


    companion object {
        private val TAG = PaymentActivity::class.java.simpleName
    }

    /**
     * Splits on '&', drops trailing empty pieces, splits each piece at its first '=' and
     * URL-decodes both sides as UTF-8; "a=1&b=x%20y&" gives {a=1, b="x y"}, and "" gives an empty
     * map. Each piece must contain '=', since a missing one makes idx -1 and substring throws. A
     * repeated key keeps its first position but takes the last value.
     */
    @Throws(UnsupportedEncodingException::class)
    fun parseQuery(
            query: String
    ): LinkedHashMap<String, String> {
        val pairs = LinkedHashMap<String, String>()
        val keyValues = Regex("&").split(query, 0).dropLastWhile({ it.isEmpty() }).toTypedArray()
        for (keyValue in keyValues) {
            val idx = keyValue.indexOf("=")
            val key = URLDecoder.decode(keyValue.substring(0, idx), "UTF-8")
            val value = URLDecoder.decode(keyValue.substring(idx + 1), "UTF-8")
            pairs.put(key, value)
        }
        return pairs
    }

    // Whether any handler of the intent declares specific data authorities and paths.
    private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        // A RuntimeException from the package manager is treated the same as finding no
        // specialised handler.
        try {
            val handlers = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            if (handlers == null || handlers.size == 0) {
                return false
            }
            for (resolveInfo in handlers) {
                // A handler counts only if its resolved filter has at least one data authority, at
                // least one data path and an activityInfo.
                val filter: IntentFilter = resolveInfo.filter ?: continue
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0
                        || resolveInfo.activityInfo == null) {
                    continue
                }
                return true
            }
        } catch (e: RuntimeException) {
        }
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a redirect URL nothing is opened; the activity cancels with its launching intent
        // and finishes.
        val redirectURL = intent.getStringExtra("KEY_REDIRECT_URL")

        if (redirectURL == null) {
            setResult(RESULT_CANCELED, intent)
            finish()
        } else {

            // This generic http intent is used only to find which apps handle web links; the real
            // redirect URL is set on a separate intent before launch.
            val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
            // Get default VIEW intent handler.
            val defaultViewHandlerInfo: ResolveInfo? = packageManager.resolveActivity(activityIntent, 0)
            var defaultViewHandlerPackageName: String? = null
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
            }

            // Get all apps that can handle VIEW intents.
            val resolvedActivityList: List<ResolveInfo> = packageManager.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs = ArrayList<String>()
            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Check if this package also resolves the Custom Tabs service.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                }
            }

            // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
            // and service calls.
            if (packagesSupportingCustomTabs.isEmpty()) {
                // With no Custom Tabs provider, Chrome is chosen if getPackageInfo finds it
                // without throwing NameNotFoundException; otherwise no package is chosen.
                var isChromeAvail = false
                try {
                    packageManager.getPackageInfo("com.android.chrome", PackageManager.GET_META_DATA)
                    isChromeAvail = true
                } catch (e: PackageManager.NameNotFoundException) {
                }

                if (isChromeAvail)
                    CustomTabsHelper.packageNameToUse = "com.android.chrome"
                else
                    CustomTabsHelper.packageNameToUse = null
            } else if (packagesSupportingCustomTabs.size == 1) {
                // A single provider is chosen outright.
                CustomTabsHelper.packageNameToUse = packagesSupportingCustomTabs[0]
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                    && !hasSpecializedHandlerIntents(this, activityIntent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                // With several providers, the default browser wins only when it is a provider and
                // no web-link handler declares specific authorities and paths.
                CustomTabsHelper.packageNameToUse = defaultViewHandlerPackageName
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                // Next preference is Chrome, then the first provider in query order.
                CustomTabsHelper.packageNameToUse = "com.android.chrome"
            } else if (packagesSupportingCustomTabs.size >= 1) {
                CustomTabsHelper.packageNameToUse = packagesSupportingCustomTabs[0]
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                CustomTabsHelper.packageNameToUse = "com.chrome.beta"
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                CustomTabsHelper.packageNameToUse = "com.chrome.dev"
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                CustomTabsHelper.packageNameToUse = "com.google.android.apps.chrome"
            }

            // A null package leaves the launch intent unpinned, so the system picks any VIEW
            // handler.
            val packageName = CustomTabsHelper.packageNameToUse

            val intent = Intent(Intent.ACTION_VIEW)
            val extras = Bundle()
            // Bundle.putBinder needs API 18; the session key is present even with a null binder,
            // which marks the intent as a Custom Tabs request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                extras.putBinder("android.support.customtabs.extra.SESSION", null)
            }
            intent.putExtras(extras)
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", resources.getColor(R.color.colorAccent))
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)

            if (packageName != null) {
                intent.setPackage(packageName)
            }
            // The referrer is an android-app URI built from this app's package name.
            intent.putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse(StringBuilder().append("android-app://")
                            .append(applicationContext.packageName)
                            .toString()))
            intent.data = Uri.parse(redirectURL)
            // The outcome of the page reaches this activity through onNewIntent or a later
            // onResume.
            startActivityForResult(intent, 131)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The delivered intent must carry a data URI with a query, or the non-null assertions
        // throw; a query such as "a=1" yields RESULT_OK, an empty one RESULT_CANCELED.
        val uri = intent!!.data!!
        val query = uri.query!!
        val paypalPaymentParams = parseQuery(query)
        if (!paypalPaymentParams.isEmpty()) {
            val resultIntent = Intent()
            resultIntent.putExtra("KEY_PAYPAL_PAYMENT_PARAMS", paypalPaymentParams)
            setResult(RESULT_OK, resultIntent)
            finish()
        } else {
            // Here intent is the newly delivered one, not the launching intent used by onCreate
            // and onResume.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }


    override fun onResume() {
        super.onResume()

        if (mResumed) {
            // Resumed again after the custom tab was opened: cancel with the launching intent.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
        // Set after the check, so the resume right after onCreate's launch does not cancel, while
        // any later resume does.
        mResumed = true
    }
}
