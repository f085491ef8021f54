package com.jalrono.train.ixitrain.trainbooking.irctcverification

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse

/**
 * The railway's booking page (KEY_URL) in a web view. When the page's form comes back to the
 * booking server's return address, the host asks the server how the booking went.
 */
open class IRCTCBookingWebFragment : IRCTCBookingBaseFragment() {

    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        val preBookResponse = requireArguments().getSerializable("KEY_TRAIN_PRE_BOOK_RESPONSE") as TrainPreBookResponse
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (url.startsWith(BookingApi.url("/trains/v1/booking/irctc-return"))) {
                    bookingCallback?.onBookingPageReturned(preBookResponse.tripId)
                }
            }
        }
        loadStartTime = System.currentTimeMillis()
        webView.loadUrl(requireArguments().getString("KEY_URL")!!)
        return webView
    }

    override fun handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            bookingCallback?.onBookingPageReturned(
                (requireArguments().getSerializable("KEY_TRAIN_PRE_BOOK_RESPONSE") as TrainPreBookResponse).tripId
            )
        }
    }
}
