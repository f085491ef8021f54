/*
 * Runs a provider's cancellation page in the WebView set up by GenericWebViewActivity. Because
 * this is a subclass, the base onCreate skips its own URL load, and this class loads
 * "KEY_CANCELLATION_URL" with the headers from the intent. The replaced client watches every
 * request. For the handled provider, reaching the confirm page broadcasts that the trip was
 * cancelled, sets RESULT_OK and closes the screen.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.ui.base.GenericWebViewActivity;

import java.util.Map;

public class FlightBookingCancellationWebViewActivity extends GenericWebViewActivity {

    public static final String TAG2 = FlightBookingCancellationWebViewActivity.class.getSimpleName();

    FlightItinerary itinerary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itinerary = (FlightItinerary) getIntent().getSerializableExtra("KEY_ITINERARY");

        // Extending UrlOverrideWebViewClient keeps the base handling of market, mailto, tel and
        // whatsapp links. Only the client is replaced; the progress chrome client from the base
        // stays in place.
        webView.setWebViewClient(new UrlOverrideWebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                switch (itinerary.getProviderId()) {
                    // For this provider a request to the confirm page means the cancellation went through
                    case 12: {
                        if (url.contains("cancel_confirm")) {
                            LocalBroadcastManager.getInstance(FlightBookingCancellationWebViewActivity.this).
                                    sendBroadcast(new Intent("com.jalrono.flightsdk.TRIP_CANCELLED"));

                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    }
                }

                // The default response is returned every time, so the WebView still loads the
                // request normally.
                return super.shouldInterceptRequest(view, url);
            }
        });

        // The header map extra is sent along with the first request.
        webView.loadUrl(getIntent().getStringExtra("KEY_CANCELLATION_URL"),
                (Map<String, String>) getIntent().getSerializableExtra("KEY_CANCELLATION_HEADERS"));

    }

}
