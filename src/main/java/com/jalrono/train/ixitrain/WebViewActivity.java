/*
 * Shows the railway booking website in a WebView with JavaScript and DOM storage enabled. It reads
 * the date, train number, class and boarding values that IrctcLauncher put in the intent, and
 * stores them in a map handed to the page client. A JavaScript interface backed by the shared
 * "irctc_preferences" store is exposed to the page. Every navigation stays inside the view, the
 * back key closes the activity, and onDestroy tears the view down.
 */
package com.jalrono.train.ixitrain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.util.JavascriptRetrieveFormInterface;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseAppCompatActivity {

    private LinearLayout webContainer;
    private WebView webView;

    /**
     * Returning false leaves JavaScript alerts to the WebView's default handling.
     */
    private final class WebChromeAlertClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }
    }

    /**
     * Holds the preferences and the intent parameters, but apart from URL overriding its callbacks
     * only defer to the base class.
     */
    final class PageWebViewClient extends WebViewClient {

        private SharedPreferences preferences = null;
        private Map<String, String> params;
        private int pageCount = 0;

        public PageWebViewClient(SharedPreferences preferences, Map<String, String> params) {
            this.preferences = preferences;
            this.params = params;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           // Every link, including ones the site might hand to other apps, is loaded in this same
           // view. Returning true tells the WebView the load was handled.
           view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);
        Map<String, String> params = new HashMap<String, String>();

        Intent intent = getIntent();

        String date = intent.getStringExtra("date");
        String train = intent.getStringExtra("trainNumber");
        String cls = intent.getStringExtra("trainClass");
        String trainEmbark = intent.getStringExtra("trainEmbark");
        String trainBoard = intent.getStringExtra("trainBoard");

        // Absent extras are stored as null values, because the launcher leaves out the date, train
        // and class when it has none.
        params.put("date", date);
        params.put("trainNumber", train);
        params.put("trainClass", cls);
        params.put("trainBoard", trainBoard);
        params.put("trainEmbark", trainEmbark);

        webContainer = (LinearLayout) findViewById(R.id.web_container);
        getSupportActionBar().setTitle(getString(R.string.irctc_cap));
        // Starts the title-bar progress spinner, and nothing in this class turns it off.
        setSupportProgressBarIndeterminateVisibility(true);

        webView = (WebView) findViewById(R.id.webViewCheckin);
        SharedPreferences preferences = getSharedPreferences("irctc_preferences", Context.MODE_PRIVATE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The WebView does not save form data.
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);

        // Exposes a Java object to the page's scripts under the name the object reports. It is
        // backed by the same preferences file the launcher uses.
        JavascriptRetrieveFormInterface jsInterface = new JavascriptRetrieveFormInterface(preferences);
        webView.addJavascriptInterface(jsInterface, jsInterface.getInterfaceName());

        webView.setWebChromeClient(new WebChromeAlertClient());
        webView.setWebViewClient(new PageWebViewClient(preferences, params));

        // Requests focus on touch down and up so that fields in the page can take keyboard input.
        // Returning false lets the WebView still process the touch.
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
                    default:
                        break;
                }
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);

        webView.loadUrl("https://www.irctc.co.in/");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity rather than stepping back through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are detached from the container before the WebView is destroyed.
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
        }
    }

}
