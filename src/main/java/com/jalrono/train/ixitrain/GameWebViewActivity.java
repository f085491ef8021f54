/*
 * Opens the URL passed in the "KEY_URL" extra in a full-screen WebView with JavaScript and DOM
 * storage turned on. A progress bar follows the loading and hides once it reaches 100. On
 * recreation the saved WebView state is restored instead of loading the URL again, and each start
 * logs a tracking event with the "KEY_NAME" extra.
 */
package com.jalrono.train.ixitrain;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;

public class GameWebViewActivity extends BaseAppCompatActivity {
    public static final String tag = GameWebViewActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private WebView webView;

    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and flags are set before setContentView, which Android requires for
        // window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web_view);

        initViews();

        // Configure the WebView, then load the page on a fresh start or restore the saved
        // WebView state after recreation.
        {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Hardware layer rendering on API 19 and above, software rendering below that.
            if (Build.VERSION.SDK_INT >= 19)
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // LOAD_NO_CACHE makes every load come from the network instead of the local cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            String url = getIntent().getStringExtra("KEY_URL");

            if (savedInstanceState == null)
                webView.loadUrl(url);
            else
                webView.restoreState(savedInstanceState);
        }

        JalronoTracker.getInstance().trackEvent(this, "GameWebViewActivity", "game_clicked", "name", getIntent().getStringExtra("KEY_NAME"));
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's state in the bundle that onCreate later passes to restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            // The WebView is hidden and destroyed before super.onDestroy. The null check covers
            // the case where onCreate did not get as far as initViews.
            webView.destroy();
        }
        super.onDestroy();
    }
}
