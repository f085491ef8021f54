/*
 * Shows a web page in a WebView, taking the URL from "KEY_URL" and an optional title and subtitle
 * from the intent. A progress bar tracks the loading. onCreate configures the view and installs
 * the clients returned by createWebViewClient and createWebChromeClient, which subclasses can
 * override. onSaveInstanceState and onCreate pass the WebView history through the bundle. Back
 * first walks that history and only then leaves the screen.
 */
package com.jalrono.sdk.flight.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrono.sdk.flight.ui.R;

public class GenericWebViewActivity extends BaseAppCompatActivity {

    public static final String TAG = GenericWebViewActivity.class.getSimpleName();

    public ProgressBar progressBar;

    protected WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ifl_activity_generic_webview);

        // The subtitle is only read when a title extra is present, so a subtitle sent on its own
        // is ignored.
        if (getIntent().hasExtra("KEY_TITLE")) {
            //noinspection ConstantConditions
            getSupportActionBar().setTitle(getIntent().getStringExtra("KEY_TITLE"));

            if (getIntent().hasExtra("KEY_SUBTITLE")) {
                getSupportActionBar().setSubtitle(getIntent().getStringExtra("KEY_SUBTITLE"));
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.pb_progress);

        webView = (WebView) findViewById(R.id.webview);

        // Every create configures the WebView. A fresh start loads it, for this exact class; after
        // recreation, its history is restored from the bundle written in onSaveInstanceState.
        {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);

            // Remote debugging of page contents needs API 19 and is only switched on when the app
            // is built as debuggable.
            if (Build.VERSION.SDK_INT >= 19
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Per-WebView third-party cookie control only exists from API 21 on.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusable(true);

            webView.setWebViewClient(createWebViewClient());
            webView.setWebChromeClient(createWebChromeClient());

            new StringBuilder("URL: ").append(getIntent().getStringExtra("KEY_URL"));

            // Subclasses load their own content
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else if (GenericWebViewActivity.class.getCanonicalName().equals(getClass().getCanonicalName())) {
                webView.loadUrl(getIntent().getStringExtra("KEY_URL"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The WebView's back/forward list is written into the same bundle that onCreate later
        // passes to restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed only when the activity is really finishing. On a configuration
        // change it is rebuilt in onCreate, and its state comes back from the bundle.
        if (webView != null && isFinishing()) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages inside the WebView until there is no earlier entry left, and
        // then falls back to the activity's default back handling.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected WebViewClient createWebViewClient() {
        return new UrlOverrideWebViewClient();
    }

    public class UrlOverrideWebViewClient extends WebViewClient {

        /**
         * The constructor is protected. Instances come from createWebViewClient or from
         * subclasses, such as anonymous overrides in derived activities.
         */
        protected UrlOverrideWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // These schemes are handed to other apps through ACTION_VIEW, and returning true stops
            // the WebView from loading them. If no app can handle the link, the exception is
            // printed and the link is still consumed. Any other URL returns false, so the WebView
            // loads it itself.
            if (url.startsWith("market:") || url.startsWith("mailto:") ||
                    url.startsWith("tel:") || url.startsWith("whatsapp://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;
            } else {
                return false;
            }
        }
    }

    protected WebChromeClient createWebChromeClient() {
        return new ProgressWebChromeClient();
    }

    public class ProgressWebChromeClient extends WebChromeClient {

        protected ProgressWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. The bar hides at 100 and shows for any lower value, so
            // it reappears whenever a new page starts loading.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

}
