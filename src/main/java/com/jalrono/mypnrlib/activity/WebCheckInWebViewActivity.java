/*
 * Shows an airline web check-in page for a flight trip inside a WebView, reached through a
 * transfer page that carries the check-in URL from the launching intent. onCreate builds a JSON
 * payload of trip, passenger, user and app data. The page-start, page-finish and progress
 * callbacks then call loadData, which writes that payload into window.jalronoData and appends two
 * tag-manager scripts, with in-page flags so repeats do nothing. Pages call back through the
 * jalronoEvents bridge to track events, set a profile and show or hide a loader. currentUrl, set
 * at each page start, decides whether login-cookie fields are sent and whether bridge calls are
 * honoured.
 */
package com.jalrono.mypnrlib.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCheckInWebViewActivity extends GenericWebViewActivity {

    public static final String TAG = WebCheckInWebViewActivity.class.getSimpleName();

    /**
     * Intent extra key for the airline check-in URL; onCreate URL-encodes it into the transfer
     * page's url parameter.
     */
    public static final String CHECKIN_URL = "com.jalrono.mypnr.checkin.URL";
    /**
     * Intent extra key for the serialized FlightItinerary; onCreate needs it and its current
     * segment to be present.
     */
    public static final String TRIP_CHECKIN = "com.jalrono.mypnr.checkin.TRIP";
    private FlightItinerary trip;
    /**
     * Written on the UI thread in onPageStarted and read by the bridge methods, which WebView
     * calls on a background thread; volatile makes each new URL visible there.
     */
    private volatile String currentUrl;
    /**
     * Shared by showLoader and hideLoader; null means no dialog is showing, so the next showLoader
     * builds a new one.
     */
    private ProgressDialog ringProgressDialog;
    private final String HOST = NetworkUtils.getHost();
    /**
     * Payload injected into every page; null until initJSONContextualData runs, which both
     * onCreate and onProgressChanged check for.
     */
    private JSONObject jalronoData = null;
    /**
     * Menu item id that onOptionsItemSelected matches to start printing.
     */
    private static final int MENU_PRINT = 22;
    /**
     * Set after the first conversion call accepted from an own-host page, so later calls from any
     * page are dropped.
     */
    private boolean conversionSent = false;

    @Override
    protected android.webkit.WebViewClient getWebViewClient() {
        // Supplies the plain subclass below, which only defers to the generic client.
        return new WebViewClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast from the Serializable extra; the title line below dereferences it and its current
        // segment straight away.
        trip = (FlightItinerary)getIntent().getSerializableExtra(TRIP_CHECKIN);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(trip.getCurrentTripSegment().getAirlineName());
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        if (jalronoData == null){
            // Built before the first page load so that loadData has a payload to inject.
            initJSONContextualData(this, trip);
        }
        // Exposes this activity to page scripts as jalronoEvents; only the methods marked
        // @JavascriptInterface can be called from there.
        getWebView().addJavascriptInterface(this, "jalronoEvents");
        // This client replaces any client set earlier; it tracks the URL, drives the loader and
        // injects data.
        webView.setWebViewClient(new android.webkit.WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded before anything else so that loadData and the bridge methods judge the
                // page that is now loading.
                currentUrl = url;
                showLoader();
                // On SDK 19 and below, data is injected at page start too, as well as at finish
                // and on each progress step.
                if (Build.VERSION.SDK_INT <= 19) {
                    loadData(view);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injecting again on finish is harmless: window.jalronoData is only set when
                // absent, and each script is guarded by its own loaded flag.
                loadData(view);
                hideLoader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These schemes go to the system through ACTION_VIEW. True is returned even when
                // no app handles them, so the WebView never tries to load them as pages.
                if (url.startsWith("market:") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device handles the scheme; the failure is only logged and
                        // the click is swallowed.
                        Crashlytics.logException(e);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Called many times per page; each step re-injects so that data and scripts arrive
                // as early as the page allows.
                progressBar.setProgress(newProgress);
                if (jalronoData == null){
                    // Rebuilds the payload if it is still null, so loadData never starts from a
                    // null payload.
                    initJSONContextualData(WebCheckInWebViewActivity.this, trip);
                }
                loadData(view);
                // The bar is hidden only at 100 percent and shown again for any lower value,
                // including at the start of the next page.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        // The check-in URL is not loaded directly; it is URL-encoded and passed to a transfer
        // page, which then leads on to the airline.
        String url = "https://www.travel-site.example/transfer?url="+ UrlUtils.encode(getIntent().getStringExtra(CHECKIN_URL));
        webView.loadUrl(url);
        // Keeps the screen on for as long as this window is shown, so it does not sleep during the
        // check-in flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // PrintManager and createPrintDocumentAdapter need API 19, so older devices get no print
        // item at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MenuItem menuItem = menu.add(Menu.NONE, MENU_PRINT, Menu.NONE, "Print");
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.pnr_ic_file_download));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) this
                    .getSystemService(Context.PRINT_SERVICE);
            // The adapter prints whatever page the WebView shows at the moment of the tap.
            PrintDocumentAdapter printAdapter = getWebView().createPrintDocumentAdapter();
            String jobName = getString(R.string.app_name) + " Flight Ticket Print";
            // Default PrintAttributes leave paper size and other options to the system print
            // dialog.
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case MENU_PRINT:
                // The print item is consumed here; every other id is passed on to the base class.
                createWebPrintJob();
                break;

            default:
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }
    /**
     * Adds nothing to the generic client; getWebViewClient returns it.
     */
    private class WebViewClient extends GenericWebViewActivity.GenericWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    // Injects the contextual data and the tag manager scripts into the loaded page.
    private void loadData(WebView view) {

        try {
            // On own-host pages the shared payload goes out as is. For any other URL, including a
            // null one, a copy is made so that the shared object keeps its fields.
            JSONObject pageData = jalronoData;
            if (!isOwnPage(currentUrl)) {
                // The login cookie is the app's own: pages of other hosts get the data without it.
                pageData = new JSONObject(jalronoData.toString());
                pageData.remove("loginCookie");
                pageData.remove("loginCookieValue");
            }
            // Sets window.jalronoData only if the page has not defined it, so repeated calls keep
            // the first value the page got.
            view.loadUrl("javascript:(function() {if (!window.jalronoData) {window.jalronoData=" + pageData.toString() + "}})();");
            // For pages still loading, each script waits for DOMContentLoaded. The window flag
            // makes sure it is appended once per page even when several listeners were registered.
            view.loadUrl("javascript:(function() { \n" +
                    " document.addEventListener(\"DOMContentLoaded\", function(event) { \n" +
                    " if (window.jalronoTagManagerLoaded){ return; }else{" +
                    "  var s = document.createElement('script');\n" +
                    "  s.async = 1;\n" +
                    "  s.src = '" + HOST + "/ixi-api/scriptLoad.js';\n" +
                    "  document.body.appendChild(s);\n" +
                    "  window.jalronoTagManagerLoaded = true;}\n" +
                    "});})();\n");
            view.loadUrl("javascript:(function() { \n" +
                    " document.addEventListener(\"DOMContentLoaded\", function(event) { " +
                    " if (window.jalronoTagManagerMezzoLoaded){ return; }else{ " +
                    " \n" +
                    "  __mtm = [ 'YOUR_MTM_ACCOUNT_ID', 'cdn01.mzbcdn.net/mngr' ];\n" +
                    "  var s = document.createElement('script');\n" +
                    "  s.async = 1;\n" +
                    "  s.src = '//' + __mtm[1] + '/mtm.js';\n" +
                    "  document.body.appendChild(s);\n" +
                    "window.jalronoTagManagerMezzoLoaded = true;} \n" +
                    "});})();\n");
            // For pages that have already loaded, DOMContentLoaded will not fire again, so
            // readyState is checked and the same guarded append runs at once.
            view.loadUrl("javascript:(function() { if (!window.jalronoTagManagerLoaded && (document.readyState == \"complete\" || document.readyState == \"loaded\")) {var s = document.createElement('script');\n" +
                    "  s.async = 1;\n" +
                    "  s.src = '" + HOST + "/ixi-api/scriptLoad.js';\n" +
                    "  document.body.appendChild(s);\n" +
                    "  window.jalronoTagManagerLoaded = true;\n }})();\n");
            view.loadUrl("javascript:(function() { if (!window.jalronoTagManagerMezzoLoaded && (document.readyState == \"complete\" || document.readyState == \"loaded\")) {" +
                    "  __mtm = [ 'YOUR_MTM_ACCOUNT_ID', 'cdn01.mzbcdn.net/mngr' ];\n" +
                    "  var s = document.createElement('script');\n" +
                    "  s.async = 1;\n" +
                    "  s.src = '//' + __mtm[1] + '/mtm.js';\n" +
                    "  document.body.appendChild(s);\n" +
                    "  window.jalronoTagManagerMezzoLoaded = true;\n" +
                    " }})();\n");

        }catch (Exception ex) {
            // Any failure while building or injecting is only logged, so a page load never ends
            // the activity.
            Crashlytics.logException(ex);
        }
    }

    // Whether the page is on the app's own host, the base URL's; the transfer page and the airline's pages are on others.
    private boolean isOwnPage(String url) {
        // Prefix test against the base URL plus a slash. With base B, "B/checkin" passes, but a
        // bare "B", "Bx/checkin" and null all fail.
        return url != null && url.startsWith(NetworkUtils.getBaseUrl() + "/");
    }

    private void initJSONContextualData(Context context, FlightItinerary trip){
        // A fresh object each call, so a new uuid and deviceTime are taken every time the payload
        // is rebuilt.
        jalronoData = new JSONObject();
        String emailId = IxiAuth.getInstance().getEmail();
        if (StringUtils.isEmpty(emailId)) {
            // Falls back to the device's primary account name when the auth layer has no email.
            emailId = AppUtils.getPrimaryAccountName(context);
        }
        String gaAdIdCookie = JalronoTracker.getInstance().getReferrer();
        try {
            jalronoData.put("flowType", "flightCheckin");
            // Segment fields are added only when a current segment exists; the other fields do not
            // depend on it.
            if (trip.getCurrentTripSegment() != null) {
                jalronoData.put("PNR", trip.getCurrentTripSegment().getPnr());
                jalronoData.put("airlineCode", trip.getCurrentTripSegment().getAirlineCode());
                jalronoData.put("airlineName", trip.getCurrentTripSegment().getAirlineName());
                jalronoData.put("airlinePhone", trip.getCurrentTripSegment().getAirlinePhone());
            }
            jalronoData.put("providerId", trip.getProviderId());
            jalronoData.put("uuid", UUID.randomUUID().toString());
            jalronoData.put("deviceTime", new Date().getTime());
            if (StringUtils.isNotEmpty(emailId)) {
                jalronoData.put("primaryEmail", emailId);
            }
            if (StringUtils.isNotEmpty(gaAdIdCookie)) {
                jalronoData.put("advertisingId", gaAdIdCookie);
            }
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getFbLoginParam())) {
                // These two login-cookie fields are the ones that loadData strips for pages on
                // other hosts.
                jalronoData.put("loginCookie", SocialManager.getInstance().getFbLoginParam());
            }
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getLoginCookieValue())) {
                jalronoData.put("loginCookieValue", SocialManager.getInstance().getLoginCookieValue());
            }
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getAuthSecret())) {
                jalronoData.put("phoneNumber", SocialManager.getInstance().getAuthSecret());
            }
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getEmail())) {
                jalronoData.put("firstName", SocialManager.getInstance().getEmail());
            }
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getProfileId())) {
                jalronoData.put("lastName", SocialManager.getInstance().getProfileId());
            }
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getAuthToken())) {
                jalronoData.put("ixiUid", SocialManager.getInstance().getAuthToken());
            }
            if (StringUtils.isNotEmpty(SocialManager.getInstance().getAuthToken())) {
                jalronoData.put("profilePicture", ImageUtils.getProfilePictureUrl(SocialManager.getInstance().getAuthToken()));
            }
            if (StringUtils.isNotEmpty(AppUtils.getDeviceIdHash(context))) {
                jalronoData.put("encodedDeviceId", AppUtils.getDeviceIdHash(context));
            }
            if (trip != null) {
                jalronoData.put("currentTrip", trip.toJsonObject());
            }
            // Each passenger is serialized through its own toJsonObject into one array, in list
            // order.
            if (trip.getPassengers() != null) {
                JSONArray paxList = new JSONArray();
                for (FlightPax flightPax : trip.getPassengers()) {
                    paxList.put(flightPax.toJsonObject());
                }
                jalronoData.put("passengers", paxList);
            }
            String clevertapId = JalronoTracker.getInstance().getCleverTapId();
            if (StringUtils.isNotEmpty(clevertapId)) {
                jalronoData.put("clevertapId", clevertapId);
            }
            if (JalronoTracker.getInstance().getUtmParams() != null) {
                jalronoData.put("utm", JalronoTracker.getInstance().getUtmParams().toJson());
            }
            if (JalronoTracker.getInstance().getAttributionTarget() != null) {
                jalronoData.put("attributionTarget", JalronoTracker.getInstance().getAttributionTarget());
            }
            if (JalronoTracker.getInstance().getGaClientId() != null) {
                jalronoData.put("gaTrackingId", JalronoTracker.getInstance().getGaClientId());
            }
            if (SocialManager.getInstance().getRefreshToken() != null) {
                jalronoData.put("userName", SocialManager.getInstance().getRefreshToken());
            }
            // The debuggable field carries the tracker's opt-out flag as its value.
            jalronoData.put("debuggable", JalronoTracker.getInstance().isOptedOut());
            jalronoData.put("apiHost", NetworkUtils.getApiHost());
            jalronoData.put("os", "android");
            jalronoData.put("versionName", AppInfo.getVersionName(context));
            jalronoData.put("versionCode", AppInfo.getVersionCode(context));
            jalronoData.put("packageName", context.getPackageName());
            jalronoData.put("appName", AppInfo.getAppName(context));

            jalronoData.put("ixiSrc", JalronoTracker.getInstance().getAttributionCode());
        } catch (JSONException ignore) {
            //make this silent
        }
    }

    @JavascriptInterface
    public void sendEvent(String event, String data) {
        // Calls made while the WebView is on another host are ignored, so only own-host pages can
        // record events.
        if (!isOwnPage(currentUrl)) {
            return;
        }
        Map<String, Object> props = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(data);
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                // Every value is read through getString, so the tracker receives each property as
                // a string.
                props.put(key, json.getString(key));
            }
            // A malformed data string throws before this call, so nothing is tracked and the
            // exception is only logged.
            JalronoTracker.getInstance().trackCleverTapEvent(event, props);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @JavascriptInterface
    public void sendConversionEvent(String event, String data) {
        // Accepted at most once per activity; the flag is set after the try, so a call that fails
        // to parse still uses up that one chance.
        if (!conversionSent && isOwnPage(currentUrl)) {
            Map<String, Object> props = new HashMap<String, Object>();
            try {
                JSONObject json = new JSONObject(data);
                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    props.put(key, json.getString(key));
                }
                // The one conversion goes to four trackers in turn; an exception from any of them
                // skips the rest.
                JalronoTracker.getInstance().trackCleverTapEvent(event, props);
                JalronoTracker.getInstance().trackFacebookEvent(this, event, props);
                JalronoTracker.getInstance().trackEvent(this, WebCheckInWebViewActivity.class.getSimpleName(), event);
                JalronoTracker.getInstance().trackKeenEvent(event, props);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            conversionSent = true;
        }
    }

    @JavascriptInterface
    public void sendProfile(String data) {
        // As with sendEvent, only own-host pages may set the profile.
        if (!isOwnPage(currentUrl)) {
            return;
        }
        Map<String, Object> props = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(data);
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                props.put(key, json.getString(key));
            }
            // The parsed key-value pairs replace nothing locally; they go straight to the
            // tracker's profile.
            JalronoTracker.getInstance().setCleverTapProfile(props);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @JavascriptInterface
    public void showLoader() {
        // Bridge calls come on a WebView background thread, so the dialog is only touched on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ringProgressDialog==null) {
                        ringProgressDialog = ProgressDialog.show(WebCheckInWebViewActivity.this, AppConfig.getString("SMARTVIEW_LOADER_TITLE", ""),
                                AppConfig.getString("SMARTVIEW_LOADER_MESSAGE", "Please wait ..."), true);
                        // Cancelable, so the user can dismiss a loader that a page never hides.
                        ringProgressDialog.setCancelable(true);
                    } else {
                        // Reuses the existing dialog instead of stacking a second one.
                        ringProgressDialog.show();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideLoader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ringProgressDialog!=null) {
                        ringProgressDialog.dismiss();
                        // Cleared after dismissing so that the next showLoader creates a new
                        // dialog.
                        ringProgressDialog=null;
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }
}
