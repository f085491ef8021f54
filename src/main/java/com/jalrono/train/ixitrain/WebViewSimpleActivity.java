/*
 * Shows the railway enquiry site's mobile status page in a WebView, titled either live status or
 * station status depending on an intent flag. On a fresh start it configures the WebView and
 * copies a stored cookie from the application into the WebView cookie store. It then loads the
 * page and runs a background check that reloads the page once if the server answers with an
 * unexpected status. On recreation it restores the saved WebView state instead. A static counter
 * on TrainApplication, shared across openings, periodically resets and reinitializes the
 * application.
 */
package com.jalrono.train.ixitrain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.util.Constants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class WebViewSimpleActivity extends BaseAppCompatActivity {
    private WebView webView;
    private LinearLayout webContainer;

    @SuppressLint({ "SetJavaScriptEnabled",
            "NewApi" })
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // Collects the "station" and "train" extras into a map that is handed to the WebView
        // client; a missing extra is stored as a null value.
        Map<String, String> extraParams = new HashMap<String, String>();
        Intent intent = getIntent();
        String hourMins = intent.getStringExtra("train");
        String station = intent.getStringExtra("station");
        intent.getStringExtra("mainStation");
        boolean fromStationStatus = false;
        // The flag only selects the action bar title; when the extra is absent it stays false.
        if (intent.hasExtra("fromStationStatus")) {
            fromStationStatus = intent.getBooleanExtra("fromStationStatus", false);
        }
        extraParams.put("station", station);
        extraParams.put("train", hourMins);
        intent.getStringExtra("mainTrain");
        webContainer = (LinearLayout) findViewById(R.id.web_container);
        // Reinitialize the application after a fixed number of openings
        if (TrainApplication.webViewOpenCount == Constants.WEB_VIEW_RESET_LIMIT.intValue()) {
            try {
                TrainApplication.getInstance().reset();
                TrainApplication.getInstance().initialize(this);
                TrainApplication.webViewOpenCount = 0;
            } catch (Exception e) {
            }
        } else {
            TrainApplication.webViewOpenCount++;
        }
        if (fromStationStatus) {
            getSupportActionBar().setTitle(R.string.station_staus);
        } else {
            getSupportActionBar().setTitle(R.string.live_status);
        }
        setSupportProgressBarIndeterminateVisibility(true);

        webView = (WebView) findViewById(R.id.webViewCheckin);
        SharedPreferences preferences = getSharedPreferences("irctc_preferences", MODE_PRIVATE);
        // Full setup happens only on a fresh start. After recreation, the page comes from saved
        // state, so only JavaScript, DOM storage and the two clients are set again.
        if (savedInstanceState == null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setDomStorageEnabled(true);
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            // The application holds the cookie for the enquiry path. It is copied to the site host
            // before loading so that the WebView request carries it, and sync flushes it through
            // CookieSyncManager.
            cookieManager
                    .setCookie(
                            "enquiry.indianrail.gov.in",
                            TrainApplication.getInstance().getCookie("http://enquiry.indianrail.gov.in/ntes/"));
            CookieSyncManager.getInstance().sync();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setLoadWithOverviewMode(true);
            }
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setWebChromeClient(new NoAlertChromeClient());
            webView.setWebViewClient(new StatusWebViewClient(preferences, extraParams));
            webView.loadUrl("http://enquiry.indianrail.gov.in/mntes/");
            // The page load and the status check run independently; the check opens its own
            // connection to the same URL.
            new PageCheckTask().execute("http://enquiry.indianrail.gov.in/mntes/");
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new NoAlertChromeClient());
            webView.setWebViewClient(new StatusWebViewClient(preferences, extraParams));
            webView.restoreState(savedInstanceState);
        }
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on press and release so that form fields in the page can take
                // keyboard input. Returning false lets the WebView still handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.requestFocus(View.FOCUS_DOWN);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly rather than stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } 
        return super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        super.onDestroy();
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            try {
                webView.setVisibility(View.GONE);
                webView.destroy();
            } catch (Exception e) {
            }
        }
    }

    public void onSaveInstanceState(android.os.Bundle outState) {
        // The WebView's page state goes into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    final class StatusWebViewClient extends WebViewClient {
        private int loadCount = 0;
        private SharedPreferences preferences = null;
        private Map<String, String> extraParams = null;

        public StatusWebViewClient(SharedPreferences preferences, Map<String, String> extraParams) {
            this.preferences = preferences;
            this.extraParams = extraParams;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning false makes the WebView load every navigated link itself instead of handing it
         * to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        public void onPageFinished(WebView view, String url) {
        }
    }

    private final class NoAlertChromeClient extends WebChromeClient {
        /**
         * Returning false leaves the alert to the WebView's default handling.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }
    }

    public final class PageCheckTask extends AsyncTask<String, Void, Boolean> {
        private String url;

        @Override
        protected Boolean doInBackground(String... uri) {
            return checkUrl(uri);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            reloadIfFailed(result);
        }

        /**
         * Treats 200, 301 and 302 as reachable and any other status as failed; a non-HTTP
         * connection also counts as failed. Any exception, such as having no network, counts as
         * reachable, so no reload follows. For example, a 503 response returns false and leads to
         * one reload.
         */
        protected Boolean checkUrl(String... uri) {
            boolean ok = false;
            try {
                url = uri[0];
                URL url = new URL(uri[0]);
                URLConnection urlConnection = url.openConnection();
                if (urlConnection instanceof HttpURLConnection) {
                    HttpURLConnection connection = (HttpURLConnection) urlConnection;
                    int responseCode = connection.getResponseCode();
                    connection.disconnect();
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                        ok = false;
                    } else {
                        ok = true;
                    }
                }
            } catch (Exception e) {
                ok = true;
            }
            return ok;
        }

        /**
         * Runs after the check and posts to the UI thread. On a failed check it reloads the page
         * once, provided the WebView still exists.
         */
        protected void reloadIfFailed(final Boolean ok) {
            super.onPostExecute(ok);
            WebViewSimpleActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ok == false && webView != null) {
                        try {
                            webView.loadUrl("http://enquiry.indianrail.gov.in/mntes/");
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
