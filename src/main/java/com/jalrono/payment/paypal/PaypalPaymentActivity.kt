/*
 * Opens a payment redirect URL, passed in the intent extras, in a Custom Tab and returns the
 * outcome to the caller as an activity result. onCreate chooses a browser package: it finds the
 * apps that handle a sample web link, keeps those that also offer the Custom Tabs service, picks
 * one, and starts the tab. When a new intent reaches this activity, onNewIntent turns the query
 * string of its URI into a key/value map. It finishes with RESULT_OK when the map has entries and
 * RESULT_CANCELED when it is empty. The resumed flag makes any later onResume, such as returning
 * after closing the tab, finish as canceled.
 */
package com.jalrono.payment.paypal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.activity.BaseAppCompatActivity

import java.net.URLDecoder

class PaypalPaymentActivity : BaseAppCompatActivity() {

    /**
     * Set by the first onResume, which runs just after onCreate starts the tab. Any later resume
     * finds it true and cancels.
     */
    var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val redirectUrl = intent.getStringExtra(KEY_REDIRECT_URL)
        // Without a URL there is nothing to open, so the activity ends at once and passes the
        // incoming intent back as the result data.
        if (redirectUrl == null) {
            setResult(RESULT_CANCELED, intent)
            finish()
        } else {
            val packageManager = this.packageManager
            // The URI is only a probe for finding the apps that handle ordinary web links. The
            // probe itself is never opened.
            val activityIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
            // This is the default handler for web links, if any. Below, it wins among several
            // Custom Tabs candidates when nothing specialized claims the link.
            val defaultViewHandlerInfo =
                packageManager.resolveActivity(activityIntent, 0)
            val defaultViewHandlerPackageName: String?
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
            } else {
                defaultViewHandlerPackageName = null
            }
            val resolvedActivityList =
                packageManager.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs = mutableListOf<String>()
            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)
                // An app counts as a candidate only if it also declares a service for the Custom
                // Tabs connection action.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                }
            }
            // Now packagesSupportingCustomTabs contains all the packages that can handle
            // VIEW intents and Tabs.
            if (packagesSupportingCustomTabs.isEmpty()) {
                mCustomTabPackageName = if (isPackageInstalled(this, CHROME)) CHROME else null
            } else if (packagesSupportingCustomTabs.size == 1) {
                mCustomTabPackageName = packagesSupportingCustomTabs[0]
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName) &&
                !hasSpecializedHandlerIntents(
                    this,
                    activityIntent
                ) &&
                packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
            ) {
                mCustomTabPackageName = defaultViewHandlerPackageName
            } else if (packagesSupportingCustomTabs.contains(CHROME)) {
                mCustomTabPackageName = CHROME
            } else if (packagesSupportingCustomTabs.size >= 1) {
                mCustomTabPackageName = packagesSupportingCustomTabs[0]
            } else if (packagesSupportingCustomTabs.contains(CHROME_BETA)) {
                mCustomTabPackageName = CHROME_BETA
            } else if (packagesSupportingCustomTabs.contains(CHROME_DEV)) {
                mCustomTabPackageName = CHROME_DEV
            } else if (packagesSupportingCustomTabs.contains(CHROME_CANARY)) {
                mCustomTabPackageName = CHROME_CANARY
            }

            val packageName = mCustomTabPackageName

            val builder =
                CustomTabsIntent.Builder()
            val customTabsIntent = builder.build()
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.paypal_tab_color))
            builder.setShowTitle(true)
            // A null package leaves the choice of app to the system.
            if (packageName != null) {
                customTabsIntent.intent.setPackage(packageName)
            }
            customTabsIntent.intent.putExtra(
                Intent.EXTRA_REFERRER,
                Uri.parse(ANDROID_APP_URI + applicationContext.packageName)
            )

            customTabsIntent.intent.data = Uri.parse(redirectUrl)
            try {
                startActivityForResult(
                    customTabsIntent.intent,
                    REQUEST_CODE_PAYPAL_PAYMENT_FLOW
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.pmt_device_not_support_paypal_msg), Toast.LENGTH_LONG)
                    .show()
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            }
        }
    }

    /**
     * This is the package chosen in onCreate; null means there is no preference.
     */
    private var mCustomTabPackageName: String? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        val query = uri?.query
        val params = LinkedHashMap<String, String>()

        if (query != null) {
            // The query is split on '&', and trailing empty pieces are dropped. For example,
            // "a=1&b&c=x%20y+z" gives a→"1" and c→"x y z", while b has no '=' and is skipped.
            val queryStringPairs = query.split("&".toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()

            for (pair in queryStringPairs) {
                val idx = pair.indexOf("=")
                if (idx < 0) {
                    continue
                }
                try {
                    // URLDecoder decodes percent escapes and turns '+' into a space. A malformed
                    // escape throws IllegalArgumentException, and that pair is skipped. For a
                    // repeated key, the later value replaces the earlier one.
                    val key = URLDecoder.decode(pair.substring(0, idx), "UTF-8")

                    val value =
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
                    params[key] = value
                } catch (e: IllegalArgumentException) {
                    continue
                }
            }
        }
        // The map goes back under KEY_PAYPAL_PAYMENT_PARAMS. A URI with no query, or no usable
        // pairs, ends as canceled with the new intent as the data.
        if (!params.isEmpty()) {
            val data = Intent()
            data.putExtra(KEY_PAYPAL_PAYMENT_PARAMS, params)
            setResult(RESULT_OK, data)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (resumed) {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
        resumed = true
    }

    /**
     * A package counts as installed when getPackageInfo finds it, and as absent when it throws
     * NameNotFoundException.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    // True when some activity declares a filter with data authorities and paths for the intent,
    // i.e. a dedicated app handles the link instead of a browser.
    private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        // GET_RESOLVED_FILTER fills resolveInfo.filter. A handler counts only if its filter names
        // at least one data authority and one data path. Any RuntimeException from the package
        // manager is swallowed, and the result is false.
        try {
            val handlers = context.packageManager.queryIntentActivities(
                intent,
                PackageManager.GET_RESOLVED_FILTER
            )
            if (handlers == null || handlers.size == 0) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter: IntentFilter = resolveInfo.filter ?: continue
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (e: RuntimeException) {
        }
        return false
    }

    companion object {
        val TAG: String = PaypalPaymentActivity::class.java.simpleName

        private const val KEY_REDIRECT_URL = "KEY_REDIRECT_URL"
        private const val KEY_PAYPAL_PAYMENT_PARAMS = "KEY_PAYPAL_PAYMENT_PARAMS"
        /**
         * This is the service action that Custom Tabs providers declare. It is used above to test
         * each web-link handler.
         */
        private const val ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService"
        private const val CHROME = "com.android.chrome"
        private const val CHROME_BETA = "com.chrome.beta"
        private const val CHROME_DEV = "com.chrome.dev"
        private const val CHROME_CANARY = "com.google.android.apps.chrome"
        private const val ANDROID_APP_URI = "android-app://"
        private const val REQUEST_CODE_PAYPAL_PAYMENT_FLOW = 131
    }
}
