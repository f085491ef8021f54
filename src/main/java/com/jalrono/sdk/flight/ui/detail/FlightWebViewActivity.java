/*
 * Shows a flight booking page in a WebView, opened with the search request, search response,
 * chosen fare and starting URL passed as intent extras. The action bar shows the route and a date
 * and traveller summary built from the request. The activity is exposed to page scripts as
 * "jalronoEvents": pages can report events and a profile, save and read stored card fields, and
 * hide the loader. Tag manager loader scripts are injected while pages load. The back key walks
 * the WebView history and asks for confirmation before leaving the first booking pages.
 */
package com.jalrono.sdk.flight.ui.detail;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.jalrono.sdk.flight.base.common.NetworkUtils;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.lib.utils.AppPreferences;
import com.jalrono.sdk.flight.base.util.AppUtils;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.GenericWebViewActivity;

import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class FlightWebViewActivity extends GenericWebViewActivity {
    public static final String TAG4 = FlightWebViewActivity.class.getSimpleName();

    /**
     * Read from the intent in onCreate; the request must be present, since the title is built from
     * it straight away.
     */
    private FlightSearchRequest searchRequest;

    private FlightSearchResponse searchResponse;

    private IFlightFare flightFare;

    private String url;

    /**
     * hideLoader dismisses this dialog and nulls it, so a later call does nothing.
     */
    private ProgressDialog loadingDialog;

    /**
     * While false, backing out of the first pages asks for confirmation before leaving.
     */
    private boolean bookingDone;

    /**
     * When set, it is injected as window.jalronoData on each page that has not defined that object
     * itself.
     */
    JSONObject jalronoData = null;

    /**
     * Limits sendConversionEvent to one handled call per activity instance.
     */
    private boolean conversionSent = false;
    /**
     * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread by the
     * card methods, hence volatile.
     */
    volatile String currentUrl = null;
    /**
     * Used both as the source host of the injected loader script and as the prefix that isOwnPage
     * checks.
     */
    final String baseUrl = NetworkUtils.getBaseUrl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchRequest = (FlightSearchRequest) getIntent()
                .getSerializableExtra("KEY_SEARCH_REQUEST");
        // Throws if the request extra is missing, because searchRequest is dereferenced with no
        // null check.
        getSupportActionBar().setTitle(searchRequest.getDepartAirport().getCode() + " - "
                + searchRequest.getArriveAirport().getCode());
        // Gives a short English date such as "Mar 5".
        String str = new SimpleDateFormat("MMM d", Locale.ENGLISH)
                .format(searchRequest.getDepartDate());
        if (searchRequest.isReturnSearch()) {
            // A return search extends the subtitle to a range such as "Mar 5 - Mar 12".
            str += " - " + new SimpleDateFormat("MMM d", Locale.ENGLISH)
                    .format(searchRequest.getReturnDate());
        }
        int travellerCount = searchRequest.getAdultCount()
                + searchRequest.getChildCount() + searchRequest.getInfantCount();
        // The limits are 1 and the next double above 1, so exactly 1 gives "Traveller", and so
        // does 0, since values below the first limit take the first choice. Anything above 1, such
        // as 3, gives "Travellers".
        String travellerLbl = new ChoiceFormat(new double[]{
                1, ChoiceFormat.nextDouble(1)}, new String[]{
                "Traveller", "Travellers"}).format(travellerCount);
        // For example "Mar 5 - Mar 12 · 3 Travellers", joined with a middle dot.
        str += " \u00b7 " + travellerCount + " " + travellerLbl;

        getSupportActionBar().setSubtitle(str);

        searchResponse = (FlightSearchResponse) getIntent()
                .getSerializableExtra("KEY_SEARCH_RESPONSE");
        flightFare = (IFlightFare) getIntent().getSerializableExtra(
                "KEY_FLIGHT_FARE");
        url = getIntent().getStringExtra("KEY_URL");

        // Set up on every create, a restored one too: only the page itself comes from the saved state.
        {
            enableDebugging();
            acceptThirdPartyCookies();
            webView.getSettings().setDomStorageEnabled(true);
            // Only the methods marked @JavascriptInterface are callable from page scripts, and
            // those calls run on a WebView background thread, not the UI thread.
            webView.addJavascriptInterface(this, "jalronoEvents");
            webView.setWebViewClient(new UrlOverrideWebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Recorded as soon as navigation starts, so the card bridge methods check the
                    // page that is loading now.
                    currentUrl = url;

                    // On API 19 and below the scripts are also injected at page start, not only
                    // when the page finishes.
                    if(Build.VERSION.SDK_INT <= 19) {
                        injectTrackingScripts(view);
                    }
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs on every finished page; the window flags inside the scripts stop a
                    // loader from being added twice to the same page.
                    injectTrackingScripts(view);
                    hideLoader();

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // These schemes are handed to another app instead of loading in the WebView.
                    // Returning true stops the WebView from trying to load them, and if no app
                    // handles the link the tap is ignored.
                    if (url.startsWith("market:") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

            });
            webView.setWebChromeClient(new ProgressWebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar stays visible until progress reaches exactly 100.
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            progressBar.setVisibility(View.VISIBLE);
            // A fresh start loads the URL from the intent; a recreated activity restores its
            // history and page from the saved state instead.
            if (savedInstanceState == null) {
                webView.loadUrl(url);
            } else {
                webView.restoreState(savedInstanceState);
            }
        }
        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Injects the page data object and the tag manager loader scripts into the page.
    private void injectTrackingScripts(WebView view) {
        try {
            if (jalronoData != null) {
                view.loadUrl("javascript:(function() {if (!window.jalronoData) {window.jalronoData=" + jalronoData.toString() + "}})();");
            }
            // These two scripts wait for DOMContentLoaded. When they are injected after that event
            // has already fired, their listeners never run, and the readyState versions below load
            // the same scripts instead.
            String mezzoScript = "javascript:(function() { \n" +
                    " document.addEventListener(\"DOMContentLoaded\", function(event) { \n" +
                    " if (window.jalronoTagManagerLoaded){ return; }else{ " +
                    " var s = document.createElement('script');\n  s.async = 1;\n  s.src = '" + baseUrl + "/ixi-api/scriptLoad.js';\n  document.body.appendChild(s);\n  window.jalronoTagManagerLoaded = true;}\n});})();\n";
            String mezzoScript2 = "javascript:(function() { \n" +
                    " document.addEventListener(\"DOMContentLoaded\", function(event) {  if (window.jalronoTagManagerMezzoLoaded){ return; }else{  \n" +
                    "  __mtm = [ 'MTM_ACCOUNT_ID', 'cdn01.mzbcdn.net/mngr' ];\n  var s = document.createElement('script');\n  s.async = 1;\n" +
                    "  s.src = '//' + __mtm[1] + '/mtm.js';\n" +
                    "  document.body.appendChild(s);\n" +
                    "window.jalronoTagManagerMezzoLoaded = true;} \n});" +
                    "})();\n";
            String mezzoScript12 = "javascript:(function() { if (!window.jalronoTagManagerLoaded && (document.readyState == \"complete\" || document.readyState == \"loaded\")) {" +
                    "var s = document.createElement('script');\n  s.async = 1;\n  s.src = '" + baseUrl + "/ixi-api/scriptLoad.js';\n" +
                    "  document.body.appendChild(s);\n  window.jalronoTagManagerLoaded = true;\n }" +

                    "})();\n";
            String mezzoScript22 = "javascript:(function() { " +
                    "if (!window.jalronoTagManagerMezzoLoaded && (document.readyState == \"complete\" || document.readyState == \"loaded\")) { " +
                    " __mtm = [ 'MTM_ACCOUNT_ID', 'cdn01.mzbcdn.net/mngr' ];\n  var s = document.createElement('script');\n  s.async = 1;\n  s.src = '//' + __mtm[1] + '/mtm.js';\n  document.body.appendChild(s);\n" +
                    "  window.jalronoTagManagerMezzoLoaded = true;\n }" +
                    "})();\n";

            // The flag set by whichever script runs first makes the others skip, so each loader is
            // added at most once per page.
            view.loadUrl(mezzoScript);
            view.loadUrl(mezzoScript2);
            view.loadUrl(mezzoScript12);
            view.loadUrl(mezzoScript22);
        } catch(Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void enableDebugging() {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        // Remote WebView debugging is turned on only in debuggable builds of the app.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void acceptThirdPartyCookies() {
        try {
            // The setting needs API 21, and any failure is ignored, which leaves the WebView's
            // default cookie policy in place.
            if (android.os.Build.VERSION.SDK_INT >= 21) { // Android 5.0+
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // With history [A,B,C] at index 2 the WebView goes back. At index 1 of a two-entry list
        // the dialog is shown, but at index 1 of a three-entry list the activity just finishes. A
        // null history list falls back to the default back behaviour.
        WebBackForwardList list = webView.copyBackForwardList();
        if (list == null) {
            super.onBackPressed();
        } else if (webView.canGoBack() && list.getCurrentIndex() > 1) {
            webView.goBack();
        } else if (list.getSize() <= 2 && !bookingDone) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            // "Stay" has no listener, so it only closes the dialog; "Leave" finishes the activity.
            adb.setMessage(getString(R.string.ifl_leave_booking_subtitle)).setTitle(getString(R.string.ifl_leave_booking_title)).setCancelable(true)
                    .setPositiveButton(getString(R.string.ifl_stay_lbl), null)
                    .setNegativeButton(getString(R.string.ifl_leave_lbl),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FlightWebViewActivity.this.finish();
                                }
                            });
            adb.show();
        } else {
            finish();
        }

    }

    @JavascriptInterface
    public void sendEvent(String eventName, String data) {
        new StringBuilder("Clevertap event name=").append(eventName).append(" - payload=").append(data);
        HashMap<String, Object> dataMap = new HashMap<>();
        try {
            // Each top-level value is read with getString, so it is stored as text. Malformed JSON
            // ends the loop, the exception is swallowed, and entries read so far are kept.
            JSONObject details = new JSONObject(data);
            Iterator<String> keys = details.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = details.getString(key);
                dataMap.put(key, value);
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void sendConversionEvent(String eventName, String data) {
        // The flag is set even when parsing fails, so any later conversion call is ignored.
        if (!conversionSent) {
            new StringBuilder("Conversion event name=").append(eventName).append(" - payload=").append(data);
            HashMap<String, Object> dataMap = new HashMap<>();
            try {
                JSONObject details = new JSONObject(data);
                Iterator<String> keys = details.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = details.getString(key);
                    dataMap.put(key, value);
                }
            } catch (Exception e) {

            }

            conversionSent = true;
        }
    }


    @JavascriptInterface
    public void sendProfile(String data) {
        HashMap<String, Object> profileData = new HashMap<>();
        try {
            // Parsed the same way as sendEvent: values become strings and parse errors are
            // swallowed.
            JSONObject details = new JSONObject(data);
            Iterator<String> keys = details.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = details.getString(key);
                profileData.put(key, value);
            }
        } catch (Exception e) {

        }
    }

    // Whether the page is on the app's own host, the base URL's; the providers' booking pages are on others.
    private boolean isOwnPage(String url) {
        // A null URL, as before the first page starts, gives false. The trailing slash means a URL
        // that only begins with the base host's text followed by more host characters does not
        // match.
        return url != null && url.startsWith(baseUrl + "/");
    }

    @JavascriptInterface
    public void saveCreditCard(String response) {
        // Calls from other pages are dropped without any reply to the page.
        if (!isOwnPage(currentUrl)) {
            return;
        }
        try {
            AppPreferences.Editor editor = new AppPreferences(this).edit();
            JSONObject cc = new JSONObject(response);
            // Only the fields present in the JSON are written; stored fields that are missing from
            // it keep their old values.
            if (cc.has("ccNumber")) {
                editor.putString("ccNumber", cc.getString("ccNumber"));
            }
            if (cc.has("ccMonth")) {
                editor.putString("ccMonth", cc.getString("ccMonth"));
            }
            if (cc.has("ccYear")) {
                editor.putString("ccYear", cc.getString("ccYear"));
            }
            editor.commit();
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public String getCreditCard(String key) {
        AppPreferences prefs = new AppPreferences(this);
        try {
            // Both the current page and a case-insensitive match with the client key are required.
            // A null key throws, the exception is caught, and the method returns "".
            if (isOwnPage(currentUrl) && key.equalsIgnoreCase(AppUtils.getClientKey(this))) {
                // Fields never saved come back as empty strings inside the JSON.
                String ccNumber = prefs.getString("ccNumber", "");
                String ccMonth = prefs.getString("ccMonth", "");
                String ccYear = prefs.getString("ccYear", "");
                JSONObject cc = new JSONObject();
                cc.put("ccNumber", ccNumber);
                cc.put("ccMonth", ccMonth);
                cc.put("ccYear", ccYear);
                return cc.toString();
            }
        } catch (Exception e) { }
        // A refusal and a failure both return "", so the page cannot tell them apart.
        return "";
    }

    @JavascriptInterface
    public void hideLoader() {
        // Bridge calls arrive off the UI thread, so the dialog is dismissed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception e) { }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button acts like the back key, including the leave confirmation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
