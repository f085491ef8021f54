package com.jalrono.lib.common.pwa

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * One of the app's web pages (PWA): loads the address of its [JalronoSdkActivityParams] (argument
 * KEY_ACTIVITY_PARAMS) with the signed-in session of [PwaSession], and tells [listener] each address
 * the page moves to; an address the listener takes is not loaded.
 */
open class PwaFragment : Fragment() {

    /** What the page tells its screen. */
    fun interface Listener {
        /** The page moves to [url]; true when the screen takes it (the page does not load it). */
        fun onNavigate(url: String): Boolean
    }

    var listener: Listener? = null

    lateinit var webView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                listener?.onNavigate(url) ?: false

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (listener?.onNavigate(url) == true) {
                    view.stopLoading()
                }
            }
        }
        val params = requireArguments().getSerializable(KEY_ACTIVITY_PARAMS) as JalronoSdkActivityParams
        val token = PwaSession.getInstance().authToken
        webView.loadUrl(params.url, if (token == null) emptyMap() else mapOf("Authorization" to "Bearer $token"))
        return webView
    }

    companion object {
        const val KEY_ACTIVITY_PARAMS = "KEY_ACTIVITY_PARAMS"

        /** The arguments of a page for [params]. */
        @JvmStatic
        fun arguments(params: JalronoSdkActivityParams): Bundle =
            Bundle().apply { putSerializable(KEY_ACTIVITY_PARAMS, params) }
    }
}
