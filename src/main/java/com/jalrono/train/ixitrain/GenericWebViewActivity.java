/*
 * Hosts a web page in a WebView. The URL comes from the KEY_URL extra, and the title, subtitle,
 * page type, train number and station code come from other extras. After each page finishes
 * loading, injectPageScripts runs JavaScript that hides some outside links. For the "train" and
 * "station" types, the same scripts move through the page's menu, fill in the given train number
 * or station code, submit it and scroll to the result. Links using the market:, mailto: and tel:
 * schemes go to other apps, the user is asked before the page gets a location, and WebView history
 * is kept across recreation through onSaveInstanceState.
 */
package com.jalrono.train.ixitrain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.StringUtils;

public class GenericWebViewActivity extends BaseAppCompatActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();


    ProgressBar progressBar;
    WebView webView;

    /**
     * Each stays null unless its extra is present. type picks the script branch in
     * injectPageScripts and also changes what Back does.
     */
    private String type;
    private String trainNumber;
    private String stationCode;

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();

        if (getIntent().hasExtra("KEY_TITLE")) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("KEY_TITLE"));
        }

        if (getIntent().hasExtra("KEY_SUBTITLE")) {
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("KEY_SUBTITLE"));
        }

        if (getIntent().hasExtra("KEY_TYPE")) {
            type = getIntent().getStringExtra("KEY_TYPE");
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
            // Requests focus on press and release when the view does not already have it.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    // Returning false lets the WebView go on handling the touch after focus is
                    // requested.
                    return false;
                }
            });
            webView.setFocusable(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // These schemes are passed to any app that accepts ACTION_VIEW, and the
                    // WebView does not try to load them. When no app handles them, nothing
                    // happens.
                    if (url.startsWith("market:") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app available to handle this link
                        }
                    } else {
                        // Any other URL loads in this same WebView. Returning true below tells the
                        // WebView that the load was handled here.
                        view.loadUrl(url);
                    }

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after each finished page, so the choice of script follows the URL of
                    // the page that just loaded.
                    injectPageScripts(view, url);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                    // The bar hides once progress reaches 100 and shows again on the next value
                    // below that.
                    if (progress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else
                        progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                    // The page origin becomes the dialog title. locationPrompt answers the
                    // callback however the dialog closes.
                    locationPrompt(GenericWebViewActivity.this, origin, callback)
                            .setTitle(origin)
                            .setMessage("Allow this page to access your location?")
                            .show();
                }
            });

            // Makes WebAppInterface available to page scripts as the global JalronoApplication;
            // only its @JavascriptInterface methods can be called.
            webView.addJavascriptInterface(new WebAppInterface(), "JalronoApplication");

            // Software layer rendering is set only above API 10, where setLayerType exists.
            if (Build.VERSION.SDK_INT > 10) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }


            // On a first create there is no saved state. restoreState returns null when it cannot
            // restore, and in both cases the page is loaded fresh from KEY_URL.
            if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
                String url = getIntent().getStringExtra("KEY_URL");
                webView.loadUrl(url);
            }
        }
        // Loads a banner ad into the fl_ad_container view of the layout.
        AdBannerLoader
                .load(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER);

    }


    protected void injectPageScripts(WebView webView, String url) {
        // A true NTES_SKIP_JS config value (default false) turns off all injection, both the link
        // hiding and the per-type steps.
        boolean skipScripts = AppConfig.getBoolean("NTES_SKIP_JS", false);
        if (!skipScripts) {
            // Each script is wrapped in setTimeout and try/catch. A page without jQuery, or
            // without the called function, then fails silently instead of raising errors.
            webView.loadUrl("javascript:setTimeout(function(){" +
                    "try{" +
                    "$('a[href*=\"google.com\"]').hide();" +
                    "$('a[href*=\"facebook.com\"]').hide();" +
                    "$('a[href*=\"twitter.com\"]').hide();" +
                    "$('a[href*=\"windowsphone\"]').hide();" +
                    "}catch(err){}" +
                    "}, 5)");

            // Each type has three URL cases. On the home menu page, onMenuHome opens that type's
            // form. On the form page, a given train number or station code is filled in and
            // submitted. On the result page, the view scrolls down 400 px over 300 ms. Values are
            // escaped backslash first so the backslash added before a quote is not doubled again:
            // 12'3 becomes 12\'3.
            if ("train".equalsIgnoreCase(type)) {
                if (url.contains("action=MenuHomeM")) {
                    // A URL matches only the first case it contains, so the home menu check comes
                    // before the form and result checks.
                    webView.loadUrl("javascript:setTimeout(function(){" +
                            "try{" +
                            "onMenuHome('spotTrain','');" +
                            "}catch(err){}" +
                            "}, 100)");

                } else if (url.contains("subAction=spotTrain") && StringUtils.isNotEmpty(trainNumber)) {
                    // Escaped so the value cannot break out of the JS string literal
                    webView.loadUrl("javascript:setTimeout(function(){" +
                            "try{" +
                            "document.getElementsByName('trainNo')[0].value='" + trainNumber.replace("\\", "\\\\").replace("'", "\\'") + "';" +
                            "onTrainInputM();" +
                            "}catch(err){}" +
                            "}, 100)");

                } else if (url.contains("subAction=ShowRunM")) {
                    webView.loadUrl("javascript:setTimeout(function(){" +
                            "try{" +
                            "$('html, body').animate({scrollTop: 400}, 300);" +
                            "}catch(err){}" +
                            "}, 100)");
                }

            } else if ("station".equalsIgnoreCase(type)) {
                if (url.contains("action=MenuHomeM")) {
                    webView.loadUrl("javascript:setTimeout(function(){" +
                            "try{" +
                            "onMenuHome('liveStation','');" +
                            "}catch(err){}" +
                            "}, 100)");

                } else if (url.contains("subAction=liveStation") && StringUtils.isNotEmpty(stationCode)) {
                    // Escaped so the value cannot break out of the JS string literal
                    webView.loadUrl("javascript:setTimeout(function(){" +
                            "try{" +
                            "document.getElementsByName('jFromStationInput')[0].value='" + stationCode.replace("\\", "\\\\").replace("'", "\\'") + "';" +
                            "onLiveStationSubmitM();" +
                            "}catch(err){}" +
                            "}, 100)");

                } else if (url.contains("subAction=TrainsAtStationM")) {
                    webView.loadUrl("javascript:setTimeout(function(){" +
                            "try{" +
                            "$('html, body').animate({scrollTop: 400}, 300);" +
                            "}catch(err){}" +
                            "}, 100)");
                }
            } else {
                url.contains("action=MenuHomeM");
            }
        }

    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void onBackPressed() {
        // With history, the input pages for train or station (when a type was given) close the
        // activity instead of going back. Every other page steps back in the WebView.
        if (webView.canGoBack()) {
            if( StringUtils.isNotEmpty(type) &&
                    ( webView.getUrl().contains("subAction=spotTrain")|| webView.getUrl().contains("subAction=liveStation"))){
                super.onBackPressed();

            }else {
                webView.goBack();

            }
        } else {
            super.onBackPressed();
        }
    }

    private final class WebAppInterface {
        @JavascriptInterface
        public void showMenu() {
            final String tag = this.getClass().getSimpleName();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public boolean isWebView() {
            // Lets page scripts detect that they run inside this app by calling
            // JalronoApplication.isWebView().
            return true;
        }
    }


    /** A dialog that gives the page the location on OK and refuses it on Cancel or when cancelled, each for this time only. */
    static AlertDialog.Builder locationPrompt(Context context, final String origin, final GeolocationPermissions.Callback callback) {
        return new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The last argument, false, means the choice is not kept for later
                        // requests from the same origin.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's history into the bundle so that restoreState in onCreate can bring
        // it back.
        webView.saveState(outState);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Hidden and destroyed before super.onDestroy, while the activity still exists. The
            // null check covers a teardown that happens before initViews ran.
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

}
