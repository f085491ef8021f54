package scripts

import com.jalrono.train.ixitrain.aadhar.AadhaarLinkWebViewActivity

/** Runs a script on the railway's page in the Aadhaar linking web view. */
class AadhaarScriptRunnable(private val index: Int, private val activity: AadhaarLinkWebViewActivity, private val script: String) :
    Runnable {
    override fun run() {
        activity.webView.evaluateJavascript(script, null)
    }
}
