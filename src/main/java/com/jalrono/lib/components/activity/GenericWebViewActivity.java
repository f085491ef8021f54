/*
 * Shows a full-screen WebView that loads a URL from the launching intent, with optional request
 * headers, title and subtitle. It also exposes a small JavaScript bridge so the page can close the
 * screen, set the toolbar text and read app values. onCreate configures the view on every
 * creation. It then either restores the saved WebView state or, only for this exact class, loads
 * the intent URL; subclasses load their own content and can supply other clients through the
 * protected factory methods. The titleSet flag is shared by the intent title, the bridge and both
 * clients, so an explicitly set title is not replaced by the page's own title.
 */
package com.jalrono.lib.components.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.R;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.util.Map;

public class GenericWebViewActivity extends BaseAppCompatActivity {

    /**
     * KEY_HEADERS must hold a serialized Map<String, String> of extra request headers to send with
     * the first load.
     */
    public static final String KEY_URL = "KEY_URL";

    public static final String KEY_HEADERS = "KEY_HEADERS";

    public static final String KEY_TITLE = "KEY_TITLE";

    public static final String KEY_SUBTITLE = "KEY_SUBTITLE";

    public static final String KEY_HIDE_TOOLBAR = "KEY_HIDE_TOOLBAR";

    public static final String TAG = GenericWebViewActivity.class.getSimpleName();

    protected WebView webView;

    protected ProgressBar progressBar;

    private boolean titleSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_generic_webview);

        // The toolbar is made visible only here, so with KEY_HIDE_TOOLBAR set to true it keeps the
        // visibility given by the layout.
        if (!getIntent().getBooleanExtra(KEY_HIDE_TOOLBAR, false)) {
            if (getClass().equals(GenericWebViewActivity.class)) {
                // Only the base class clears the default title; the page title fills it in later,
                // while subclasses keep their own title.
                getSupportActionBar().setTitle("");
            }
            if(getIntent().hasExtra(KEY_TITLE)) {
                getSupportActionBar().setTitle(getIntent().getStringExtra(KEY_TITLE));
                // An intent title sets titleSet so that onReceivedTitle and onPageFinished leave
                // the toolbar title alone.
                titleSet = true;
                if (getIntent().hasExtra(KEY_SUBTITLE)) {
                    getSupportActionBar().setSubtitle(getIntent().getStringExtra(KEY_SUBTITLE));
                }
            }
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        initViews();

        JalronoTracker.getInstance().getAppseeModule().registerWebView(webView);
        // Set up on every create, a restored one too: only the page itself comes from the saved state.
        {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of the web contents follows the app's debuggable flag and is
                // available from API 19.
                WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(this));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the WebView blocks third-party cookies by default, so they are
                // allowed for this view.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusable(true);

            webView.setWebViewClient(getWebViewClient());
            webView.setWebChromeClient(getWebChromeClient());

            // Page script can call only the methods of this activity annotated with
            // @JavascriptInterface, through the name given here.
            webView.addJavascriptInterface(this, "IxiWebView");

            if (savedInstanceState != null) {
                // Restored state replaces the initial load, so after recreation the page and its
                // back history are kept rather than reloaded.
                webView.restoreState(savedInstanceState);
            } else if (GenericWebViewActivity.class.getCanonicalName().equals(getClass().getCanonicalName())) {
                if (getIntent().hasExtra(KEY_HEADERS)) {
                    // The cast throws ClassCastException at runtime if the extra is not a Map.
                    webView.loadUrl(getIntent().getStringExtra(KEY_URL), (Map<String, String>) getIntent().getSerializableExtra(KEY_HEADERS));
                } else {
                    webView.loadUrl(getIntent().getStringExtra(KEY_URL));
                }
            }
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's back/forward list into the bundle for restoreState in onCreate.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down only when the activity is actually finishing.
        if (this.webView != null && isFinishing()) {
            this.webView.setVisibility(View.GONE);
            this.webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back moves through the web history first and closes the activity only when no earlier
        // page exists.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected WebView getWebView() {
        return webView;
    }

    /**
     * Overridable factories, so subclasses can return their own clients.
     */
    protected WebViewClient getWebViewClient() {
        return new GenericWebViewClient();
    }

    protected WebChromeClient getWebChromeClient() {
        return new GenericWebChromeClient();
    }

    @JavascriptInterface
    public void quit() {
        finish();
    }

    @JavascriptInterface
    public void updateTitle(final String title) {
        // Bridge methods are called off the main thread, so UI changes are posted to it. Setting
        // titleSet keeps later page titles from replacing this one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
                titleSet = true;
            }
        });
    }

    @JavascriptInterface
    public void updateSubtitle(final String subtitle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setSubtitle(subtitle);
            }
        });
    }

    @JavascriptInterface
    public int getAppVersion() {
        return AppUtils.getVersionCode(this);
    }

    @JavascriptInterface
    public String getIxiSrc() {
        return HttpClient.getInstance().getIxiSrc();
    }

    protected final class GenericWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            // Progress runs from 0 to 100; the bar is hidden only at 100.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Only the base class, and only until an explicit title exists, copies the page title
            // into the toolbar; onPageFinished does the same once the page has loaded.
            if (GenericWebViewActivity.this.getClass().equals(GenericWebViewActivity.class)
                    && !titleSet) {
                getSupportActionBar().setTitle(view.getTitle());
            }
        }
    }

    public class GenericWebViewClient extends WebViewClient {

        protected GenericWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean toReturn = false;
            // URLs with these schemes go to an external app through ACTION_VIEW. Returning true
            // stops the WebView from loading them even when no app can handle the link, in which
            // case the error is only logged. All other URLs return false, and the WebView loads
            // them itself.
            if (url.startsWith("jalrono:") || url.startsWith("ixigotrains:")
                    || url.startsWith("market:") || url.startsWith("mailto:")
                    || url.startsWith("tel:") || url.startsWith("whatsapp://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                toReturn = true;
            } else {
                toReturn = false;
            }
            return toReturn;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (GenericWebViewActivity.this.getClass().equals(GenericWebViewActivity.class)
                    && !titleSet) {
                getSupportActionBar().setTitle(view.getTitle());
            }
        }
    }
}
