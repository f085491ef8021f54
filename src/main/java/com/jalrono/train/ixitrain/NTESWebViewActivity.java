/*
 * Hosts a web view on a fixed enquiry site with JavaScript, DOM storage, zoom and geolocation
 * enabled, and shows an optional action bar whose title and subtitle come from the intent. After
 * each page finishes, an injected script requests train data through an AJAX call relative to that
 * page and passes the response to RetrieveFormJS.setTrainData. Two Java objects are exposed to
 * page scripts: the form interface, built over a named private preferences file, and
 * JavascriptBridge. Back walks the web history, except on two kinds of page when a train type was
 * given. The page state is saved to the instance bundle and restored from it.
 */
package com.jalrono.train.ixitrain;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.util.JavascriptRetrieveFormInterface;

public class NTESWebViewActivity extends BaseAppCompatActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();
    WebView webView;
    ProgressBar progressBar;
    private String trainType;
    private String trainNumber;
    private String stationCode;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        bindViews();


        // The action bar is hidden unless "KEY_SHOW_ACTION_BAR" is true. Title and subtitle are
        // set only when their extras are present.
        if (!getIntent().getBooleanExtra("KEY_SHOW_ACTION_BAR", false)) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getIntent().hasExtra("KEY_TITLE")) {
                getSupportActionBar().setTitle(getIntent().getStringExtra("KEY_TITLE"));
            }

            if (getIntent().hasExtra("KEY_SUBTITLE")) {
                getSupportActionBar().setSubtitle(getIntent().getStringExtra("KEY_SUBTITLE"));
            }
        }

        // Fields whose extras are absent stay null. trainType affects back handling and
        // trainNumber the injected script.
        if (getIntent().hasExtra("KEY_TYPE")) {
            trainType = getIntent().getStringExtra("KEY_TYPE");
        }

        if (getIntent().hasExtra("KEY_TRAIN_NUMBER")) {
            trainNumber = getIntent().getStringExtra("KEY_TRAIN_NUMBER");
        }

        if (getIntent().hasExtra("KEY_STATION_CODE")) {
            stationCode = getIntent().getStringExtra("KEY_STATION_CODE");
        }

        // Set up on every create, a restored one too: only the page itself comes from the saved state.
        {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusableInTouchMode(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_DOWN:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            webView.setFocusable(true);

            // create interface to communicate with core javascript
            SharedPreferences settings = getSharedPreferences("irctc_preferences", MODE_PRIVATE);
            JavascriptRetrieveFormInterface jrfi = new JavascriptRetrieveFormInterface(settings);
            webView.addJavascriptInterface(jrfi, jrfi.getInterfaceName());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // market, mailto and tel links go to an outside app through ACTION_VIEW, and
                    // nothing happens if no app can open them. Every other URL loads here, and
                    // returning true tells the WebView not to handle the load itself.
                    if (url.startsWith("market:") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                            // no application can handle this link
                        }
                    } else {
                        view.loadUrl(url);
                    }

                    return true;

                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // inject javascript methods
                    String trainNo = trainNumber != null ? trainNumber : "12201";
                    // The t parameter carries the current time, so each request URL is distinct.
                    // The try/catch and the empty error handler keep script failures silent.
                    view.loadUrl("javascript:try{$.ajax({url: 'NTES?action=getTrainData&trainNo=" + trainNo + "&t=' + new Date().getTime(),  async: true, success: function(data) {window.RetrieveFormJS.setTrainData('" + trainNo + "',data);}, error: function(data) {} });}catch(err){}");

                }
            });


            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    // The bar is hidden only at 100 and shown for any lower value.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);

                    } else {
                        progressBar.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin,
                                                               final GeolocationPermissions.Callback callback) {
                    // Not cancelable, so the user has to answer the prompt before the page
                    // continues.
                    GenericWebViewActivity.locationPrompt(NTESWebViewActivity.this, origin, callback)
                            .setMessage("Allow location access for " + origin + "?")
                            .setCancelable(false)
                            .show();
                }

            });
            // Page scripts see this object as JalronoApplication, and its isWebView returns true
            // to them.
            webView.addJavascriptInterface(new JavascriptBridge(), "JalronoApplication");
            if (Build.VERSION.SDK_INT > 10) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Loads the start page only on a fresh create; a recreated activity restores the page
            // saved by onSaveInstanceState.
            if (savedInstanceState == null) {
                webView.loadUrl("https://enquiry.indianrail.gov.in/ntes/");
            } else {
                webView.restoreState(savedInstanceState);
            }
        }

        findViewById(R.id.web_container);

    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            // With a train type set, back leaves the activity from any URL containing
            // "subAction=spotTrain" or "subAction=liveStation" instead of going back in history.
            // Without a train type, back always walks the history while it can.
            if (StringUtils.isNotEmpty(trainType) && (webView.getUrl().contains("subAction=spotTrain") || webView.getUrl().contains("subAction=liveStation"))) {
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate.
        webView.saveState(outState);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is hidden and destroyed before super.onDestroy runs.
            webView.setVisibility(View.GONE);
            webView.destroy();
        }

        super.onDestroy();
    }

    private final class JavascriptBridge {

        @JavascriptInterface
        public void showMenu() {
            getClass().getSimpleName();

            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public boolean isWebView() {
            return true;
        }
    }


}
