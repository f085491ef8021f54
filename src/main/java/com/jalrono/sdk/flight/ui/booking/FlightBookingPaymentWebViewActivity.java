/*
 * Shows a payment page in a WebView and turns the page's result into a booking confirmation
 * screen. onCreate reads the payment arguments from the intent, sets up the WebView clients, and
 * loads the payment URL. It adds auth and client headers only when that URL lies under the SDK
 * base URL. The page reports back through the "flightEvents" JavaScript bridge by calling
 * paymentResponse: a failed payment closes the activity, otherwise an ItineraryLoader polls for
 * the booked itinerary off the UI thread and opens the confirmation screen. onDestroy cancels a
 * loader that is still running.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.booking.entity.FlightPaymentArguments;
import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;
import com.jalrono.sdk.flight.base.ui.LoadingIndicator;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkUtils;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.Provider;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.exception.TripParseException;
import com.jalrono.sdk.flight.ui.LoginManager;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.GenericWebViewActivity;
import com.jalrono.sdk.flight.ui.booking.model.FlightBookingConfirmationArguments;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightBookingPaymentWebViewActivity extends GenericWebViewActivity {
    public static final String TAG3 = FlightBookingPaymentWebViewActivity.class.getSimpleName();
    /**
     * Set in onCreate from the intent extra and read again in paymentResponse to build the
     * confirmation arguments, so the extra must be present or onCreate fails at the next line.
     */
    FlightPaymentArguments paymentArguments;
    /**
     * Kept so onDestroy can cancel the most recently started loader.
     */
    private ItineraryLoader itineraryLoader;
    private IFlightFare flightFare;
    Provider provider;
    private JSONObject pendingResponse = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.ifl_ixibook_logo);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The key must match the one the launching code used, and the extra must be a
        // FlightPaymentArguments or the cast throws.
        paymentArguments = (FlightPaymentArguments) getIntent().getSerializableExtra("KEY_FLIGHT_PAYMENT_ARGUMENTS");
        flightFare = paymentArguments.getFlightFare();
        provider = flightFare.getProvider();

        // JavaScript must be on for the page to reach the bridge. Registering this activity as
        // "flightEvents" exposes only its @JavascriptInterface methods to the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "flightEvents");
        webView.setWebViewClient(new UrlOverrideWebViewClient() {
           @Override
            public final void onReceivedHttpAuthRequest(WebView view,
                                                        HttpAuthHandler handler, String host, String realm) {
                if (provider.getId() == 12) {
                    handler.proceed("PROVIDER_A_USER", "PROVIDER_A_PASSWORD");
                } else if (provider.getId() == 197) {
                    handler.proceed("PROVIDER_B_CREDENTIAL", "PROVIDER_B_CREDENTIAL");
                }
            }

            @Override
            public final void onPageStarted(WebView view, final String url, Bitmap favicon) {
                LoadingIndicator.show(FlightBookingPaymentWebViewActivity.this, null
                        , "Please wait...");
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                LoadingIndicator.dismiss(FlightBookingPaymentWebViewActivity.this);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int progress) {
            }
        });
        String url = paymentArguments.getUrl();
        Map map = new HashMap();
        // The identifying headers go only to URLs under the base URL, so any other payment host
        // loads with an empty header map. For a logged-in user, an internal URL gets clientId,
        // deviceId, apiKey and "Authorization: Bearer <token>".
        if (url.startsWith(NetworkUtils.getBaseUrl())) {
            if (LoginManager.getInstance().isUserLoggedIn()) {
                // Reading the token assumes a stored token exists whenever the login manager
                // reports a logged-in user.
                map.put("Authorization", "Bearer " + com.jalrono.sdk.flight.base.auth.AccessTokenManager.getInstance(this).getStoredToken().getToken());
            }
            map.put("clientId", NetworkClient.getInstance().getClientId());
            map.put("deviceId", CommonUtils.getAndroidId(this));
            map.put("apiKey", NetworkClient.getInstance().getApiKey());
        }
        webView.loadUrl(url, map);
        // Keeps the display awake for this window while the payment page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item selection is reported as handled; Home goes through the same leave
        // confirmation as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the only way back out is the "leave" button,
        // which finishes the activity; "stay" just closes the dialog.
        AlertDialog.Builder alertDialog
                = new AlertDialog.Builder(this);

        alertDialog.setMessage(getString(R.string.ifl_leave_booking_sub))
                .setTitle(getString(R.string.ifl_leave_booking_title)).setCancelable(true)
                .setPositiveButton(getString(R.string.ifl_stay_lbl), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.ifl_leave_lbl), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (dialog != null)
                                dialog.dismiss();

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        Dialog exitDialog = alertDialog.create();

        // Showing a dialog on an activity that is already finishing can fail, so the dialog is
        // skipped in that case.
        if (!isFinishing())
            exitDialog.show();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so the confirmation screen is not
        // started after this activity is gone.
        if (itineraryLoader != null && !itineraryLoader.isCancelled()) {
            itineraryLoader.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Always returns true, which lets the page detect that it is running inside this app's
     * WebView.
     */
    @JavascriptInterface
    public boolean isJalronoAndroidWebView() {
        return true;
    }

    @JavascriptInterface
    public void paymentResponse(String payload) {
        try {
            JSONObject data = new JSONObject(payload);

            if (JsonUtils.getBoolean(data, "isPaymentFailed")) {
                Toast.makeText(this, R.string.ifl_payment_failed_txt, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            itineraryLoader = new ItineraryLoader() {
                @Override
                protected final void onPostExecute(FlightItinerary result) {
                    LoadingIndicator.dismiss(FlightBookingPaymentWebViewActivity.this);

                    // A null result means all five fetch attempts came back empty or failed.
                    if (result == null) {
                        Toast.makeText(FlightBookingPaymentWebViewActivity.this
                                , getString(R.string.ifl_booking_error_general), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Intent intent
                                = new Intent(FlightBookingPaymentWebViewActivity.this
                                , FlightBookingConfirmationActivity.class);

                        // data is captured from the enclosing paymentResponse call, so totalFare
                        // is read only after the itinerary arrives.
                        intent.putExtra("KEY_BOOKING_CONFIRMATION_ARGUMENTS"
                                , new FlightBookingConfirmationArguments(paymentArguments.getFlightSearchResponse(),
                                paymentArguments.getFlightResult()
                                , paymentArguments.getFlightFare(),
                                result.getBookingId()
                                , paymentArguments.getUserEmail(),
                                paymentArguments.getUserPhoneNumber()
                                , result, JsonUtils.getDouble(data, "totalFare").doubleValue()));

                        TaskStackBuilder stackBuilder
                                = TaskStackBuilder.create(FlightBookingPaymentWebViewActivity.this);

                        // Adds the parent activities declared for the confirmation screen ahead of
                        // it, so Back from confirmation goes to that parent chain rather than to
                        // this payment page.
                        stackBuilder.addNextIntentWithParentStack(intent);
                        stackBuilder.startActivities();
                    }
                }
            };

            // Only the first parameter is used as the booking id.
            itineraryLoader.execute(JsonUtils.getString(data, "bookingId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An inner (non-static) class, so it keeps a reference to the enclosing activity and uses it
     * as the Context for ItineraryStore.
     */
    class ItineraryLoader extends AsyncTask<String, Void, FlightItinerary> {
        private final int maxAttempts = 5;

        @Override
        protected FlightItinerary doInBackground(String... params) {
            return fetchItinerary(params);
        }

        /**
         * Each attempt that fails is followed by a one-second sleep, including the last one. If
         * the third attempt succeeds, the result comes back after about two seconds of sleeping.
         * If all five attempts fail, null comes back after about five seconds.
         */
        private FlightItinerary fetchItinerary(String... params) {
            final ItineraryStore fetcher = new ItineraryStore(FlightBookingPaymentWebViewActivity.this);

            // Polls for the booked itinerary, waiting a second between attempts.
            for (int i = 0; i < maxAttempts; ++i) {
                try {
                    final FlightItinerary itinerary = (FlightItinerary) fetcher.fetchItinerary(params[0]);

                    if (itinerary != null) {
                        return itinerary;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TripParseException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

}
