package com.jalrono.lib.common.pwa

import android.os.Bundle
import com.jalrono.lib.common.R
import com.jalrono.lib.components.activity.BaseAppCompatActivity

/**
 * A screen of one of the app's web pages (PWA), opened with a [JalronoSdkActivityParams] under
 * KEY_ACTIVITY_PARAMS: the subclass puts its page into R.id.content_view ([attachPolicyFragment])
 * and hands it [listener], which passes each address the page moves to to [onPageNavigated].
 */
abstract class JalronoSdkActivity : BaseAppCompatActivity() {

    protected val listener = PwaFragment.Listener { url -> onPageNavigated(url) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jalrono_sdk)
        val params = intent.getSerializableExtra(PwaFragment.KEY_ACTIVITY_PARAMS) as JalronoSdkActivityParams
        attachPolicyFragment(params)
    }

    /** Puts the page of [jalronoSdkActivityParams] on the screen. */
    abstract fun attachPolicyFragment(jalronoSdkActivityParams: JalronoSdkActivityParams)

    /** The page moves to [url]: its close address ends the screen; other addresses load. */
    open fun onPageNavigated(url: String): Boolean {
        if (url.endsWith(CLOSE_PATH)) {
            finish()
            return true
        }
        return false
    }

    companion object {
        /** The address a page moves to when it is done. */
        const val CLOSE_PATH = "/pwa/close"
    }
}
