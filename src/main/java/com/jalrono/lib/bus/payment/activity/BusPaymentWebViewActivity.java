/*
 * Shows a payment page in a WebView from HTML passed in the launching intent, and counts down the
 * remaining time from the intent in a text view. Script on the page calls back through the
 * "busEvents" bridge, and paymentResponse hands the result to the UI thread, which restarts loader
 * 1 to fetch the itinerary for the stored transaction id. When the load finishes, the activity
 * either returns RESULT_OK with the itinerary or shows one of three dialogs. Their buttons either
 * cancel with result code 1001 or ask for CALL_PHONE so the provider's number, looked up by
 * providerId, can be dialled. Both Back and Up go through a confirm dialog before cancelling.
 */
package com.jalrono.lib.bus.payment.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.entity.PaymentStatusEnum;
import com.jalrono.lib.bus.booking.loader.BusItineraryLoader;
import com.jalrono.lib.bus.common.util.DialogHelper;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.AppConfig;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class BusPaymentWebViewActivity extends BaseAppCompatActivity {

    private static final String TAG = BusPaymentWebViewActivity.class.getSimpleName();

    /**
     * Intent extra key under which the launching code passes the HTML of the payment page.
     */
    private static String responseStringKey = "KEY_RESPONSE_STRING";

    private ProgressBar progressBar;
    private String htmlContent;
    private WebView webView;
    private String transactionId;
    private BusItinerary itinerary;
    private long providerId;
    /**
     * Shown in onCreateLoader and dismissed in onItineraryLoaded; kept in a field because the two
     * run at different times.
     */
    private Dialog progressDialog;
    private TextView timerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_payment_webview);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle(R.string.make_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionId = getIntent().getStringExtra("KEY_IXI_TRANSACTION_ID");
        htmlContent = getIntent().getStringExtra(responseStringKey);
        // Read as an int with a default of 0, then widened to long. It is only used to build the
        // AppConfig key, e.g. 12 gives "bus_provider_12_contact".
        providerId = getIntent().getIntExtra("KEY_PROVIDER_ID", 0);

        // Runs on every create and reads the same intent extra each time, so a re-created activity
        // counts down from that value again.
        startCountdown();

        // Set up on every create, a restored one too: only the page itself comes from the saved state.
        {

            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);

            // Only takes effect on debuggable builds running API 19 or later.
            enableWebDebugging();

            webView.getSettings().setDomStorageEnabled(true);
            // Makes the @JavascriptInterface methods of this activity callable from page script as
            // the object "busEvents".
            webView.addJavascriptInterface(this, "busEvents");

            if (Build.VERSION.SDK_INT >= 7) {
                webView.getSettings().setLoadWithOverviewMode(true);
            }

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusable(true);

            // The bar is visible while progress is below 100 and set INVISIBLE at 100, which keeps
            // its layout space.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                    if (progress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Keeps link navigation inside this WebView instead of handing the URL to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });

            // A fresh start renders the intent HTML, with the asset folder as base so relative
            // references resolve there. A restored start uses the state written by
            // onSaveInstanceState.
            if (savedInstanceState == null) {
                webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);
            } else {
                webView.restoreState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the WebView history into the same bundle that onCreate hands to restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    private void startCountdown() {
        timerView = (TextView) findViewById(R.id.tv_timer);
        // Ticks once per 1000 ms. A missing extra gives 0 ms, so the timer has nothing to count.
        new CountDownTimer(getIntent().getLongExtra("KEY_REMAINING_TIME", 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Prints the minutes within the hour and the seconds within the minute, so hours
                // are dropped. For 754000 ms: 12 - 0 = 12 and 754 - 720 = 34, giving "12:34". For
                // 3725000 ms: 62 - 60 = 2 and 3725 - 3720 = 5, giving "2:05".
                String timeText = String.format("%01d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerView.setText(timeText);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed, so it gets the same confirm dialog instead
            // of closing at once.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @TargetApi(19)
    public void enableWebDebugging() {
        // Both conditions are needed: the static call exists from API 19, and the FLAG_DEBUGGABLE
        // bit limits it to debuggable builds.
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @JavascriptInterface
    public boolean isJalronoAndroidWebView() {
        return true;
    }

    @JavascriptInterface
    public void paymentResponse(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBookingStatus(isSuccess);
            }
        });
    }

    private void loadBookingStatus(boolean isSuccess) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_IXI_TRANSACTION_ID", transactionId);
        args.putBoolean("KEY_IS_BOOKING_SUCCESS", isSuccess);
        // restartLoader drops any earlier loader with id 1 and calls onCreateLoader with these
        // args, and forceLoad starts the fetch.
        getSupportLoaderManager().restartLoader(1, args, itineraryLoaderCallbacks).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<BusItinerary> itineraryLoaderCallbacks = new LoaderManager.LoaderCallbacks<BusItinerary>

            () {
        @Override
        public void onLoadFinished(Loader<BusItinerary> loader, BusItinerary data) {
            onItineraryLoaded(loader, data);
        }

        // Set from the args in onCreateLoader and read when the load finishes. A later
        // paymentResponse overwrites it.
        private boolean isBookingSuccess;

        @Override
        public Loader<BusItinerary> onCreateLoader(int id, Bundle args) {
            isBookingSuccess = args.getBoolean("KEY_IS_BOOKING_SUCCESS");
            progressDialog = DialogHelper
                    .showProgressDialog(BusPaymentWebViewActivity.this, getResources().getString(R.string.getting_status), true);
            return new BusItineraryLoader(BusPaymentWebViewActivity.this,
                    (String) args.getSerializable("KEY_IXI_TRANSACTION_ID"));
        }

        @Override
        public void onLoaderReset(Loader<BusItinerary> loader) {
        }

        public void onItineraryLoaded(Loader<BusItinerary> loader, BusItinerary itinerary) {
            DialogHelper.dismissSafely(progressDialog);
            BusPaymentWebViewActivity.this.itinerary = itinerary;

            // Success needs all three: the page reported success, the itinerary is non-null, and
            // its booking status is BOOKED. The caller then gets RESULT_OK with the itinerary
            // under "KEY_BUS_ITINERARY".
            if (isBookingSuccess && BusPaymentWebViewActivity.this.itinerary != null && BusPaymentWebViewActivity.this.itinerary
                    .getBusBookingStatus().equals(BusBookingStatusEnum.BOOKED)) {
                Intent data = new Intent();
                data.putExtra("KEY_BUS_ITINERARY", BusPaymentWebViewActivity.this.itinerary);
                BusPaymentWebViewActivity.this.setResult(RESULT_OK, data);
                finish();
            } else {

                // Here itinerary is the parameter, which equals the field just assigned. BLOCKED
                // with payment PENDING or FAILED shows the payment-failed dialog, and BLOCKED with
                // SUCCESSFUL shows the confirmation-error dialog. Any other status pair, or a null
                // itinerary, shows the booking-failed dialog. For example, a page success whose
                // itinerary is still BLOCKED and SUCCESSFUL lands on the confirmation-error
                // dialog.
                if (itinerary != null) {
                    if (PaymentStatusEnum.PENDING.equals(
                            BusPaymentWebViewActivity.this.itinerary.getPaymentStatus()) && BusBookingStatusEnum.BLOCKED
                            .equals(BusPaymentWebViewActivity.this.itinerary.getBusBookingStatus())) {

                        showPendingDialog();
                    } else if (PaymentStatusEnum.FAILED.equals(
                            BusPaymentWebViewActivity.this.itinerary.getPaymentStatus()) && BusBookingStatusEnum.BLOCKED
                            .equals(BusPaymentWebViewActivity.this.itinerary.getBusBookingStatus())) {

                        showPendingDialog();
                    } else if (PaymentStatusEnum.SUCCESSFUL.equals(
                            BusPaymentWebViewActivity.this.itinerary.getPaymentStatus()) && BusBookingStatusEnum.BLOCKED
                            .equals(BusPaymentWebViewActivity.this.itinerary.getBusBookingStatus())) {

                        showSuccessDialog();
                    } else {
                        showRetryDialog();
                    }
                } else {
                    showRetryDialog();
                }
            }

        }
    };

    /**
     * The positive button cancels back to the caller, and the negative one starts the
     * call-provider path.
     */
    private void showRetryDialog() {
        DialogHelper.showBookingFailedDialog(this, new DialogHelper.DialogCallback() {
            @Override
            public void onPositive() {
                finishWithCancel();
            }

            @Override
            public void onNegative() {
                requestCallPermission();
            }
        });
    }

    /**
     * The positive button leaves the activity open, and the negative one starts the call-provider
     * path.
     */
    private void showSuccessDialog() {
        DialogHelper.showTicketConfirmationErrorDialog(this, new DialogHelper.DialogCallback() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
                requestCallPermission();
            }
        });
    }

    private void showPendingDialog() {
        DialogHelper.showPaymentFailedDialog(this, new DialogHelper.DialogCallback() {
            @Override
            public void onPositive() {
                finishWithCancel();
            }

            @Override
            public void onNegative() {
                requestCallPermission();
            }
        });
    }

    /**
     * Both the grant and deny paths end in finishWithCancel, so asking to call always closes this
     * screen.
     */
    private PermissionListener callPermissionListener = new PermissionListener() {
        @Override public void onPermissionGranted(
                PermissionGrantedResponse response) {
            // Falls back to an empty string when AppConfig has no entry for this provider.
            String providerNumber = AppConfig.getString("bus_provider_" + providerId + "_contact", "");
            try {
                // URLEncoder turns spaces into "+", which is then replaced by %20, while a literal
                // "+" becomes %2B. For example, "+91 80" becomes "%2B91%2080".
                String phone = URLEncoder.encode(providerNumber, "UTF-8").replace("+", "%20");
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            finishWithCancel();
        }

        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
            // The Settings action opens this app's details page so the user can grant the
            // permission there.
            Snackbar.make(findViewById(android.R.id.content), R.string.please_grant_call_permission,
                    Snackbar.LENGTH_LONG).setAction(R.string.settings, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
            finishWithCancel();
        }

        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
            // Continues the request without showing a rationale first.
            token.continuePermissionRequest();
        }
    };

    private void requestCallPermission() {
        Dexter.checkPermission(callPermissionListener, Manifest.permission.CALL_PHONE);
    }

    private void finishWithCancel() {
        // Uses 1001 rather than RESULT_CANCELED, so the caller must check for this code. The
        // intent carries no extras.
        setResult(1001, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        showBackConfirmDialog();
    }

    private void showBackConfirmDialog() {
        DialogHelper.createConfirmDialog(this, getString(R.string.back_booking_detail_title),
                getString(R.string.back_booking_detail_msg), "OK", "CANCEL", new DialogHelper.DialogCallback() {

                    @Override
                    public void onPositive() {
                        finishWithCancel();
                    }

                    @Override
                    public void onNegative() {
                    }
                }).show();
    }

}
