/*
 * Opens a hotel booking redirect in the inherited WebView, with the hotel name and star rating in
 * a custom action bar. onCreate reads the hotel, search request, provider, room price and
 * redirection params from the intent. It then installs a client that sends market:, mailto: and
 * tel: links to other apps and loads every other URL in place. On a first creation it sends the
 * redirect as GET or POST; on a recreation it restores the saved pages. Back and home walk or
 * check the WebView history and ask before leaving when history is short.
 */
package com.jalrono.lib.hotels.detail.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RedirectionParams;
import com.jalrono.lib.hotels.common.entity.RoomPrice;

/**
 * Supports WebView based browsing of hotels
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class HotelWebViewActivity extends GenericWebViewActivity {

    public static final String TAG = HotelWebViewActivity.class.getSimpleName();

    public static final String KEY_HOTEL = "KEY_HOTEL";
    public static final String KEY_REDIRECTION_PARAMS = "KEY_REDIRECTION_PARAMS";
    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";
    public static final String KEY_PROVIDER = "KEY_PROVIDER";
    public static final String KEY_ROOM_PRICE = "KEY_ROOM_PRICE";

    private Hotel hotel;
    private HotelSearchRequest hotelSearchRequest;
    private RedirectionParams redirectionParams;
    private Provider provider;
    private RoomPrice roomPrice;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The WebView writes its history into the same bundle, which onCreate reads back when the
        // activity is recreated.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The layout is inflated without a parent and replaces the title, which is hidden.
     * setupToolbar looks up views from this layout, so this must run before it.
     */
    protected void setCustomActionBarLayout(int layoutId) {
        LayoutInflater inflator = LayoutInflater.from(this);
        View layout = inflator.inflate(layoutId, null);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBarLayout(R.layout.hot_layout_hotel_detail_action_bar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.hot_ic_close_white);
        // webView comes from GenericWebViewActivity and is already built by super.onCreate, so it
        // can be registered here.
        JalronoTracker.getInstance().getAppseeModule().registerWebView(webView);

        Intent intent = getIntent();
        hotel = (Hotel) intent.getSerializableExtra(KEY_HOTEL);

        hotelSearchRequest = (HotelSearchRequest) intent.getSerializableExtra(KEY_HOTEL_SEARCH_REQUEST);

        // Without a hotel extra, the custom action bar keeps the values set in its layout.
        if (hotel != null) {
            setupToolbar(hotel);
        }

        provider = (Provider) getIntent().getSerializableExtra(KEY_PROVIDER);
        roomPrice = (RoomPrice) getIntent().getSerializableExtra(KEY_ROOM_PRICE);
        redirectionParams = (RedirectionParams) getIntent().getSerializableExtra(KEY_REDIRECTION_PARAMS);

        // Every creation installs the client. Only the first creation starts the redirect. A
        // recreated activity restores the saved pages instead, so a POST is not sent again.
        webView.setWebViewClient(new GenericWebViewActivity.GenericWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Prefixes are matched case-sensitively. If no app handles the link, the exception
                // is printed and the current page stays. Every other URL is loaded explicitly, and
                // returning true keeps the WebView from also loading it itself.
                if (url.startsWith("market:") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        if (savedInstanceState == null) {
            redirect(webView, redirectionParams);
        } else {
            webView.restoreState(savedInstanceState);
        }

        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Redirects the user to the attached redirection URL and request params using WebView (GET/POST).
     */
    private void redirect(WebView webView, RedirectionParams redirectParams) {
        // The POST body is the parameters' toString with its first and last characters dropped; a
        // five-character string such as "(abc)" yields "abc". That string needs at least two
        // characters for substring to succeed. getBytes uses the platform default charset.
        if ("POST".equalsIgnoreCase(redirectParams.getHttpMethodType())) {
            webView.postUrl(redirectParams.getBaseUrl(), redirectParams.getRequestParameters().toString().substring(1, redirectParams.getRequestParameters()
                    .toString().length() - 1)
                    .getBytes());
        }

        // Methods are compared case-insensitively; any other value, including null, loads nothing.
        if ("GET".equalsIgnoreCase(redirectParams.getHttpMethodType())) {
            webView.loadUrl(redirectParams.getCompleteUrl());
        }
    }

    private void setupToolbar(Hotel hotel) {
        // Set hotel info in action bar
        ((TextView) findViewById(R.id.tv_action_bar_title)).setText(hotel.getName());
        // The rating becomes the drawable level, so the image must be a level-aware drawable. A
        // rating of zero or less hides the view.
        if (hotel.getStarRating() > 0) {
            ((ImageView) findViewById(R.id.iv_action_bar_rating)).setImageLevel(hotel.getStarRating());
            findViewById(R.id.iv_action_bar_rating).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_action_bar_rating).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden and destroyed only when the activity is finishing; on a recreation
        // its state has already been saved for the new instance.
        if (webView != null && this.isFinishing()) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    private void showCloseDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(getString(R.string.leave_booking_subtitle)).setTitle(getString(R.string.leave_booking_title)).setCancelable(true);
        // The Stay button does nothing itself; AlertDialog buttons dismiss the dialog on their
        // own.
        dlg.setPositiveButton(getString(R.string.stay_lbl), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Leave dismisses the dialog and finishes the activity; any exception is printed rather
        // than thrown.
        dlg.setNegativeButton(getString(R.string.leave_lbl), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (dialog != null) dialog.dismiss();
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        Dialog creditCardDataDialog = dlg.create();
        // Skips showing the dialog on a window that is already going away.
        if (!isFinishing()) {
            creditCardDataDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // A snapshot of the history, read for its size and current index.
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        // Going back needs the current index above 1, so the first two entries are never reached
        // this way. For example, at index 3 of 4 this goes back to index 2. At index 1 of 2 it
        // shows the close dialog, and at index 1 of 4 it finishes at once.
        if (webView.canGoBack() && webBackForwardList != null && webBackForwardList.getCurrentIndex() > 1) {
            webView.goBack();
        } else {
            if (webBackForwardList != null && webBackForwardList.getSize() <= 2) {
                showCloseDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                final WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                // Home ignores the current position: a history of at most two entries asks first,
                // and a longer one finishes straight away.
                if (webBackForwardList != null && webBackForwardList.getSize() <= 2) {
                    showCloseDialog();
                } else {
                    finish();
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
