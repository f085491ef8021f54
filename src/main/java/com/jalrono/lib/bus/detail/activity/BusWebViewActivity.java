/*
 * Shows a bus provider's booking or redirect page inside a WebView and, when the screen finishes,
 * reports which pages the user went through. onCreate reads the URLs and extras from the launching
 * intent. It then restores saved WebView history, posts the native booking form, or loads a
 * redirect URL, depending on the intent action. RedirectWebViewClient keeps navigation inside the
 * view, and each history update closes the previous PageVisit into visitedPages. onDestroy closes
 * the last open visit and sends one tracking event, named after the same intent action, with
 * rounded device coordinates when a last location is known.
 */
package com.jalrono.lib.bus.detail.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.common.tracking.PageVisit;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.LocationHelper;
import com.jalrono.lib.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusWebViewActivity extends BaseAppCompatActivity {

    private static final String TAG = BusWebViewActivity.class.getSimpleName();

    /**
     * Completed visits in the order they were left; an entry is added only after markExit has been
     * called on it, either by the web client or by onDestroy.
     */
    private ArrayList<PageVisit> visitedPages = new ArrayList<PageVisit>();

    /**
     * The page now on screen, not yet in visitedPages; stays null until the first history update.
     */
    private PageVisit currentPage = null;

    private WebView webView;

    /**
     * Stays null when the intent has no KEY_SEARCH_REQUEST extra and is then sent as null with the
     * page logs.
     */
    private BusSearchRequest searchRequest = null;

    /**
     * Stays 0 when the intent has no PROVIDER_ID extra.
     */
    private int providerId;

    private String providerUrl;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView or the
        // platform throws; this enables the spinner that the web client shows and hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_webview);

        Map<String, String> extraHeaders = new HashMap<String, String>();
        Intent intent = getIntent();
        String requestUrl = intent.getStringExtra("REQUEST_URL");
        providerUrl = intent.getStringExtra("PROVIDER_URL");
        // The provider URL fills the format placeholder of the title string.
        getSupportActionBar().setTitle(String.format(getString(R.string.bus_web_title), providerUrl));

        setSupportProgressBarIndeterminateVisibility(true);
        webView = (WebView)findViewById(R.id.webViewRedirect);

        // Mode 0 is MODE_PRIVATE; the preferences are handed to the web client below.
        SharedPreferences preferences = this.getSharedPreferences("BUSES_SHARED_PREF", 0);
        // Every create configures the view. Only a fresh start requests the first page; a recreated
        // activity restores the saved back/forward history instead.
        {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // The WebView does not remember what is typed into page forms, such as the contact
            // details posted here.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setWebChromeClient(new BusWebChromeClient());
            webView.setWebViewClient(new RedirectWebViewClient(preferences, extraHeaders));
            // Brings back the back/forward list that onSaveInstanceState stored, so a rotated
            // screen does not reload or re-post the first page.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else if (getIntent().getAction().equals("ACTION_LOAD_NATIVE_BOKKING_URL")) {
                if (getIntent().hasExtra("KEY_BUS_BOOKING_DETAIL")) {
                    BusBookingDetail busBookingDetail = (BusBookingDetail)getIntent()
                            .getSerializableExtra("KEY_BUS_BOOKING_DETAIL");
                    // The body is three key=value pairs joined by '&', each value a JSON string
                    // form-encoded in UTF-8, e.g. pickup=%7B...%7D&seats=%7B...%7D&user=%7B...%7D,
                    // so the body is plain ASCII.
                    StringBuilder postData = new StringBuilder();
                    postData.append("pickup=")
                            .append(UrlUtils.encode(busBookingDetail.getPickupPointJson().toString())).append("&")
                            .append("seats=").append(UrlUtils.encode(busBookingDetail.getSeatsJson().toString())).append("&")
                            .append("user=").append(UrlUtils.encode(busBookingDetail.getContactJson().toString()));
                    // postUrl sends these bytes as the body of a POST to requestUrl.
                    webView.postUrl(requestUrl, postData.toString().getBytes());
                }
            } else if (getIntent().getAction()
                    .equals("ACTION_LOAD_REDIRECTION_URL")) {
                // Redirect action: a plain GET of the request URL.
                webView.loadUrl(requestUrl);
            }
        }

        // Taking focus on touch down and up lets text fields in the page receive keyboard input;
        // returning false leaves the event for the WebView to handle as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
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

        // The search request is only carried through to the page log event.
        if (intent.hasExtra("KEY_SEARCH_REQUEST")) {
           searchRequest = (BusSearchRequest) intent.getSerializableExtra("KEY_SEARCH_REQUEST");
        }

        if (intent.hasExtra("PROVIDER_ID")) {
            // The hasExtra check means the 0 default is never used here; the field keeps its
            // initial 0 instead.
            providerId = intent.getIntExtra("PROVIDER_ID", 0);
        }

        if (intent.hasExtra("PROVIDER_URL")) {
            // Reads the same extra from the same intent as the title step above, so providerUrl
            // does not change here.
            providerUrl = intent.getStringExtra("PROVIDER_URL");
        }

        // Loads a standard-size banner ad into fl_ad_container.
        AdBannerLoader.load(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER);
    }

    /**
     * Destroys the web view and sends the collected page logs when the activity is finishing
     **/
    @Override
    protected void onDestroy() {

        // isFinishing separates a real exit from a configuration change, so on rotation the
        // history is kept and no event is sent.
        if (webView != null && isFinishing()) {
            webView.setVisibility(View.GONE);
            webView.destroy();
            // Closes the page still open so the last page viewed is counted too.
            if (currentPage != null) {
                currentPage.markExit();
                visitedPages.add(currentPage);

            }
            Location lastKnownLocation = LocationHelper.getInstance(getApplicationContext()).getLastKnownLocation();
            Map<String, Object> extra = new HashMap<String, Object>();
            if (lastKnownLocation != null) {
                /**
                 * Lat - Long precision 6 decimals is approximately 0.10 meters
                 * (roughly 4 inches)
                 */
                double longitude = (double)Math.round(lastKnownLocation.getLongitude() * 1e6) / 1e6;
                // Both coordinates are rounded to 6 decimals: e.g. 28.6139391 × 1e6 = 28613939.1,
                // rounds to 28613939, and dividing back gives 28.613939.
                double latitude = (double)Math.round(lastKnownLocation.getLatitude() * 1e6) / 1e6;
                // Stored longitude first, then latitude.
                Double[] loc = { longitude, latitude };
                extra.put("coordinates", loc);
            }

            // When no location is known, the location section holds an empty map.
            Map<String, Object> keenPropertySectionLocation = new HashMap<String, Object>();
            keenPropertySectionLocation.put("location", extra);

            Map<String, Object> keenPropertySectionData = new HashMap<String, Object>();
            // pageCount always equals the number of entries in userLogs.
            keenPropertySectionData.put("pageCount", visitedPages.size());
            keenPropertySectionData.put("userLogs", visitedPages);
            keenPropertySectionData.put("searchRequest", searchRequest);
            keenPropertySectionData.put("selectedPId", providerId);
            keenPropertySectionData.put("provider", providerUrl);

            // The event name follows the intent action; any other action sends no event.
            if (getIntent().getAction().equals("ACTION_LOAD_NATIVE_BOKKING_URL")) {
                BusBookingDetail busBookingDetail = null;
                busBookingDetail = (BusBookingDetail)getIntent()
                        .getSerializableExtra("KEY_BUS_BOOKING_DETAIL");
                Map<String, Object> userBookingDetail = new HashMap<String, Object>();
                userBookingDetail.put("seats", busBookingDetail.getSeatMap());
                userBookingDetail.put("pickupPoint", busBookingDetail.getPickupPoint());
                userBookingDetail.put("email", busBookingDetail.getEmail());
                userBookingDetail.put("phoneNo", busBookingDetail.getMobileNumber());
                keenPropertySectionData.put("userBookingDetail", userBookingDetail);

                JalronoTracker.getInstance().sendKeenEvent("userBusNativeLog",
                        keenPropertySectionData, keenPropertySectionLocation);
            } else if (getIntent().getAction()
                    .equals("ACTION_LOAD_REDIRECTION_URL")) {
                JalronoTracker.getInstance().sendKeenEvent("userBusWebLog",
                        keenPropertySectionData, keenPropertySectionLocation);
            }

        }
        super.onDestroy();
    }

    /**
     * Returning false from onJsAlert lets the WebView show its default alert dialog.
     */
    private final class BusWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

    }

    final class RedirectWebViewClient extends WebViewClient {

        private int loadCount = 0;

        private SharedPreferences preferences = null;

        private Map<String, String> extraHeaders;

        public RedirectWebViewClient(SharedPreferences preferences, Map<String, String> headers) {
            this.preferences = preferences;
            this.extraHeaders = headers;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // URLs starting with data:text, and the one fixed bus page URL compared ignoring case,
            // do not pass on to the base client or show the spinner.
            if (!url.startsWith("data:text") && !url.equalsIgnoreCase("http://www.goibibo.com/bus/")) {
                super.onPageStarted(view, url, favicon);
                setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // Every other URL is loaded in this same WebView and reported as handled, so links
            // stay on this screen; the excluded URLs return false and the WebView loads them
            // itself.
            if (!url.startsWith("data:text") && !url.equalsIgnoreCase("http://www.goibibo.com/bus/")) {

                // Turns each encoded '#' back into a fragment marker, e.g. .../seats%23step2
                // becomes .../seats#step2.
                url = url.replace("%23", "#");
                view.loadUrl(url);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, including the excluded URLs, and hides the spinner.
            setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // debug message that is built but not logged
            new StringBuilder("from do update title: ").append(view.getTitle());

            // Each history update closes the previous visit, so a page enters visitedPages only
            // once the next one starts.
            if (currentPage != null) {
                currentPage.markExit();
                visitedPages.add(currentPage);

            }

            // Taken from the view rather than the url argument, so it holds the view's current URL
            // and title at the moment of the update.
            currentPage = new PageVisit(view.getUrl(), view.getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the page history straight away; navigateBack chooses between going
        // back and closing.
        navigateBack();
    }

    @SuppressWarnings("deprecation")
    private void navigateBack() {
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        if (backForwardList.getCurrentIndex() == 0 || !webView.canGoBack()) {
            finish();
        } else if (backForwardList.getCurrentIndex() > 1) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Saves the state of the web view
     **/
    @Override
    protected void onSaveInstanceState(Bundle bundle) {

        // Written into the same bundle that onCreate passes to restoreState.
        webView.saveState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's home button closes the screen, and onDestroy then sends the log.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
