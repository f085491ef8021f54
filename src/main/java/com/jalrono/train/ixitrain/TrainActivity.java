/*
 * Drives the home screen of a train app. onCreate builds the navigation drawer, sets up ads unless
 * the user is ad-free or premium, attaches the news, cross-sell and travel-mode fragments, and
 * acts on shared-link or deferred-link data. onResume rebuilds the trip-dependent cards, reloads
 * remote config, refreshes the drawer header and options menu, and applies referral credit. Most
 * taps, whether from drawer items, the options menu or the public View handlers, record an
 * analytics event and then start another activity, often by a class-name string. A full-screen ad
 * fragment is added hidden at creation and shown through the back stack; the paused and
 * adDismissed fields decide whether the load callback or onResume shows it, and a SleepTask ends
 * it.
 */
package com.jalrono.train.ixitrain;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAdView;
import com.facebook.applinks.AppLinkData;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.widget.CabWidgetFragment;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.auth.login.UserAccountSyncHelper;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.FullScreenAdFragment;
import com.jalrono.lib.components.promotion.ads.InterstitialAdController;
import com.jalrono.lib.components.promotion.ads.NativeAdLoader;
import com.jalrono.lib.hotels.common.CashbackClaimDialogFragment;
import com.jalrono.lib.hotels.common.CashbackHelper;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.stationalarm.GeoFencingHelper;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.ImageTransformation;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.LanguageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ads.NativeAdController;
import com.jalrono.train.ixitrain.cabs.CabResultsActivity;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.fragments.OtherTravelModesFragment;
import com.jalrono.train.ixitrain.fragments.RecentTripFragment;
import com.jalrono.train.ixitrain.holidaypackage.PackageSearchFormActivity;
import com.jalrono.train.ixitrain.homepage_ads.fragments.CrossSellFragment;
import com.jalrono.train.ixitrain.hotels.HotelDetailActivity;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;
import com.jalrono.train.ixitrain.hotels.station.AroundStationFragment;
import com.jalrono.train.ixitrain.local.LocalTrainSearchFormActivity;
import com.jalrono.train.ixitrain.model.FareClass;
import com.jalrono.train.ixitrain.news.TrainNewsDetailActivity;
import com.jalrono.train.ixitrain.news.TrainNewsListActivity;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;
import com.jalrono.train.ixitrain.news.ui.NewsHomeFragment;
import com.jalrono.train.ixitrain.rating.RatingUtils;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusSearchFormActivity;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;
import com.jalrono.train.ixitrain.util.BranchHelper;
import com.jalrono.train.mypnr.tasks.SleepTask;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three listener interfaces let the cab widget, the around-station hotel card and the news
 * fragment hand user actions back to this activity. Each such callback at the end of the class
 * only builds and starts an intent.
 */
public class TrainActivity extends BaseAppCompatActivity implements CabWidgetFragment.CabWidgetListener,
        AroundStationFragment.AroundStationListener, NewsHomeFragment.OnNewsHomeClickListener {

    /**
     * Used as the event category for many analytics calls. Other handlers pass
     * getClass().getSimpleName() instead, which gives the same text for this class.
     */
    private static final String TAG = TrainActivity.class.getSimpleName();

    /**
     * Assigned in setupDrawer. Used by the home button to open the drawer and by the item listener
     * to close it.
     */
    private DrawerLayout drawerLayout;
    /**
     * Its header view at index 0 is looked up again on every updateDrawerHeader call, so the
     * header layout must keep the image and name views that method expects.
     */
    private NavigationView navigationView;

    /**
     * True between onPause and onResume. The full-screen ad's load callback reads it so that an ad
     * arriving in the background is left for onResume to start.
     */
    private boolean paused;

    /**
     * Stays null for premium users, so onBackPressed and onDestroy both check for null before
     * using it.
     */
    private InterstitialAdController interstitialAdController;
    /**
     * Stays null for premium users. It is removed when referral credit arrives in onResume.
     */
    private BannerAdFragment bannerAdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupDrawer and the ad code look up the drawer, the
        // native-ad strip and the ad containers.
        setContentView(R.layout.train_new);

        // The home-as-up button serves as the drawer toggle. onOptionsItemSelected opens the
        // drawer for android.R.id.home, and the menu icon replaces the back arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_train_menuicon);

        // For one attribution target the title is set to a fixed English string instead of the
        // label the activity would otherwise show. updateDrawerHeader makes the same check to pick
        // its train icon.
        if (JalronoTracker.getInstance().getAttributionTarget() == JalronoTracker.AttributionTarget.MICROMAX) {
            getSupportActionBar().setTitle("Trains");
        }

        // The store is initialised with the application context rather than the activity, before
        // any later step that might read it.
        TrainStore.init(getApplicationContext());

        // The drawer is wired before tracking and link handling. setupDrawer ends by filling the
        // header once through updateDrawerHeader.
        setupDrawer();

        JalronoTracker.getInstance().onActivityCreated(this);

        // Reads data from the shared-link library on every creation and may show a snackbar. That
        // snackbar is anchored to android.R.id.content, so it needs the content view set above.
        handleBranchDeepLink();

        // Starts an asynchronous fetch; any result arrives later through the completion handler.
        fetchDeferredAppLink();

        // Ad-free state from referral credit is read once here and pushed into the static switches
        // of the banner and interstitial classes. onResume repeats this when new credit arrives.
        boolean isAdFree = BranchHelper.isAdFree(this);

        BannerAdFragment.setAdsDisabled(isAdFree);
        InterstitialAdController.setAdsDisabled(isAdFree);
        // Native ad loading is switched on without a condition. The ad-free check just below then
        // decides whether the homepage native ads are actually requested.
        NativeAdLoader.setEnabled(true);

        if (!isAdFree) {
            try {
                // Both conditions must hold: the remote flag, which defaults to on, and an API
                // level above KitKat. Older devices get no homepage native ads from this block.
                if (AppConfig.getValue("FB_ADS_TRAIN_HOMEPAGE_V5", true)
                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // The size setting is matched against 100, 120, 300 and 400, each mapping to
                    // the NativeAdView height of that number. Any other value keeps the preset
                    // HEIGHT_100. With the default of 300 the switch picks HEIGHT_300.
                    Integer type = AppConfig.getValue("FB_ADS_TRAIN_HOMEPAGE_SIZE_V5", 300);
                    NativeAdView.Type sizeOfAd = NativeAdView.Type.HEIGHT_100;
                    switch (type) {
                        case 100:
                            sizeOfAd = NativeAdView.Type.HEIGHT_100;
                            break;
                        case 120:
                            sizeOfAd = NativeAdView.Type.HEIGHT_120;
                            break;
                        case 300:
                            sizeOfAd = NativeAdView.Type.HEIGHT_300;
                            break;
                        case 400:
                            sizeOfAd = NativeAdView.Type.HEIGHT_400;
                            break;
                        default:
                            break;
                    }
                    // The controller puts its ads into the horizontal scroll container, using the
                    // placement id from remote config and the height chosen above.
                    NativeAdController nativeAdController = new NativeAdController(this,
                            (LinearLayout) findViewById(R.id.hscrollContainer), AppConfig.getValue(
                            "FB_ADS_TRAIN_HOMEPAGE_ID", "YOUR_FB_PLACEMENT_ID"),
                            sizeOfAd, 5);
                    // The load is requested right away during onCreate, not deferred to onResume.
                    nativeAdController.loadAds();
                }
            } catch (Exception e) {
                // Any failure while setting up these ads is logged to Crashlytics and swallowed,
                // so the rest of the home screen is still built.
                Crashlytics.logException(e);
            }
        }
        // Premium users get neither the interstitial nor the banner, and both fields stay null.
        // The interstitial is loaded now so that onBackPressed can try to show it when the user
        // leaves, which is the path setLaunchExitActivity(true) is set for.
        if (!TrainApplication.isPremium()) {
            interstitialAdController = new InterstitialAdController(this);
            interstitialAdController.setLaunchExitActivity(true);
            interstitialAdController.load();
            // The banner is attached into fl_ad_container at the BANNER size. The returned
            // fragment is kept so that referral credit can remove it later.
            bannerAdFragment = BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container,
                    BannerAdFragment.Size.BANNER);
        }

        // A full-screen ad fragment that the fragment manager restored after recreation is removed
        // first. This leaves the new instance created below, which carries the listener, as the
        // only one under this tag.
        Fragment fullScreenAdFragment = getSupportFragmentManager().findFragmentByTag(
                FullScreenAdFragment.CANONICAL_NAME);
        if (fullScreenAdFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fullScreenAdFragment).commit();
        }
        // The content id comes from remote config with a null default, and that value is passed
        // straight to newInstance.
        fullScreenAd = FullScreenAdFragment.newInstance(AppConfig.getValue(
                "ads_TrainActivity_FULL_SCREEN", (String) null));
        fullScreenAd.setListener(new FullScreenAdFragment.FullScreenAdListener() {

            @Override
            public void onAdLoaded() {
                // adDismissed set to true here means a loaded ad is waiting to be shown.
                // startFullScreenAd sets it back to false once the ad is on screen, so onResume
                // does not show it again.
                adDismissed = true;

                // While paused the ad is not started here; onResume starts it instead
                if (!paused) {
                    startFullScreenAd();
                }
            }

            // A failed load leaves adDismissed unchanged, so the hidden fragment is not shown by
            // this callback.
            @Override
            public void onAdFailed() {
            }

            // Skipping pops the ad off the back stack and cancels the timer. A cancelled AsyncTask
            // does not run onPostExecute, so stopFullScreenAd is not called a second time to pop
            // another back-stack entry.
            @Override
            public void onSkip() {
                stopFullScreenAd();
                if (adTimerTask != null)
                    adTimerTask.cancel(true);
            }
        });

        try {
            // The ad fragment is added over the whole content area and hidden in the same
            // transaction. startFullScreenAd later shows it through a back-stack transaction. Any
            // error from this commit is swallowed.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fullScreenAd, FullScreenAdFragment.CANONICAL_NAME).hide(fullScreenAd).commit();
        } catch (Exception e) {
        }

        // News and the Google native ad are requested only if the device is online at creation.
        // Coming online later does not add them until the activity is created again.
        if (NetworkUtils.isConnected(this)) {
            // replace is used for the news container, so a news fragment restored after recreation
            // is swapped for a new one whose listener is this activity.
            if (AppConfig.getValue("train_news_enabled", true)) {
                NewsHomeFragment newsFragment = NewsHomeFragment.newInstance();
                newsFragment.setListener(this);

                getSupportFragmentManager().beginTransaction().replace(R.id.fl_news_container, newsFragment,
                        NewsHomeFragment.CANONICAL_NAME).commit();
            }

            try {
                // The same ad-free, remote-flag and API-level checks as the first native ad block,
                // under a separate config key.
                if (!isAdFree && AppConfig.getValue("GOOGLE_NATIVE_ADS_TRAIN_HOMEPAGE", true)
                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    String adUnitId = AppConfig.getValue("ads_TrainActivity_NATIVE",
                            "YOUR_ADMOB_AD_UNIT_ID");
                    // Only app-install ads are requested from this builder, with the ad unit id
                    // taken from remote config.
                    AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);

                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            try {
                                // The ad layout is inflated with no parent. The app-install view
                                // is found inside it and filled by populateNativeAppInstallAd
                                // before the layout is attached.
                                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_google_native_ad);
                                View adView = getLayoutInflater().inflate(R.layout.ad_app_install_container, null);
                                NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) adView
                                        .findViewById(R.id.native_google_ad);
                                populateNativeAppInstallAd(appInstallAd, appInstallView);
                                // Clearing the frame first means it holds at most one ad view,
                                // even if this callback runs more than once.
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    });
                    // Load failures are ignored, so the frame keeps whatever the layout gave it.
                    AdLoader adLoader = builder.withAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }

                    }).build();

                    // The request is built with no targeting and is sent only once, from onCreate.
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        // The cross-sell fragment is added without the connectivity check that guards news and the
        // Google native ad.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_cross_sell_container,
                CrossSellFragment.newInstance(), CrossSellFragment.CANONICAL_NAME).commit();

        // The three true arguments are passed to newInstance as they stand, and no tag is given
        // for this fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_other_travel_modes_container,
                OtherTravelModesFragment.newInstance(true, true, true)).commit();

        // On API level 15 the language picker is never offered. English is recorded as the profile
        // language instead, and the first-run flag is not read.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            trackAppLanguage("en");
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // isFirst defaults to true, so on a fresh install the picker opens once. The flag is
            // written false with a synchronous commit before the picker opens, so a restart caused
            // by choosing a language finds it false and does not show the picker again.
            boolean isFirst = prefs.getBoolean("isFirst", true);
            if (isFirst) {
                prefs.edit().putBoolean("isFirst", false).commit();
                switchLanguage();
            }
        }

        // A late rating request saved by another screen is used up here. The stored target,
        // compared without regard to case, picks one of three messages: for example, a stored
        // SEAT_AVAILABILITY selects the seat-availability text. An unknown target leaves the
        // message empty.
        if (RatingUtils.isLateRatingNeeded(this)) {
            String ratingMessage = "";
            if (RatingUtils.getRatingFor(this).equalsIgnoreCase(RatingUtils.RatingFor.PNR_CONFIRMATION.name())) {
                ratingMessage = getString(R.string.pnr_confirm_rating_message);
            } else if (RatingUtils.getRatingFor(this).equalsIgnoreCase(RatingUtils.RatingFor.SEAT_AVAILABILITY.name())) {
                ratingMessage = getString(R.string.seat_availibility_rating_message);
            } else if (RatingUtils.getRatingFor(this).equalsIgnoreCase(RatingUtils.RatingFor.CAB_BOOKING.name())) {
                ratingMessage = getString(R.string.cab_confirm_rating_message);
            }
            // The late-rating state is cleared before any dialog is shown, so the request is
            // handled once even when no message matched.
            RatingUtils.saveLateRatingState(this, false, "");

            // An empty message, from an unknown target, shows no dialog.
            if (StringUtils.isNotEmpty(ratingMessage)) {
                RatingUtils.showRatingDialog(this, ratingMessage);
            }
        }

        // Runs on every creation of the home screen, after all fragments have been queued.
        AppUtils.clearTempDir();


    }

    /**
     * Records the chosen language on the analytics user profile, but only when LanguageUtils
     * reports it as supported. Unsupported codes send nothing.
     */
    private void trackAppLanguage(String language) {
        if (LanguageUtils.isLanguageSupported(getApplicationContext(), language)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("App Language", language);
            JalronoTracker.getInstance().setCleverTapProfile(params);
        }
    }

    /**
     * Wires the drawer: it sets the scrim, decides whether the bus item is shown, sets up the
     * header click and the item listener, then fills the header for the current login state.
     */
    private void setupDrawer() {
        // Drawer Layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // #33000000 is black with alpha 0x33, which is 51 of 255 or about 20% opacity, so the
        // content behind the open drawer is only lightly dimmed.
        drawerLayout.setScrimColor(Color.parseColor("#33000000"));

        // Navigation View
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The bus-booking item is shown or hidden from remote config each time the drawer is set
        // up. The default is to show it.
        if (AppConfig.getValue("redbus_enabled", true)) {
            navigationView.getMenu().findItem(R.id.drawer_book_redbus).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.drawer_book_redbus).setVisible(false);
        }


        // Header taps open preferences only for logged-in users. For guests the tap does nothing,
        // and logging in goes through the drawer_login item instead.
        View header = navigationView.getHeaderView(0);
        if (header != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IxiAuth.getInstance().isLoggedIn()) {
                        // Activities named by class-name strings, as here, are resolved only at
                        // run time, so renaming or moving one breaks the link without a compile
                        // error.
                        Intent intent = new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.UserPreferencesActivity");
                        startActivity(intent);
                    }
                }
            });
        }

        // Items whose web page needs a connection return true early when offline, which skips
        // closing the drawer. Every other path falls out of the switch, closes the drawer and
        // returns false, so the tapped item is not shown as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Most cases follow one pattern: record a tracker event, then start the
                    // screen. The order is reversed for the bus item, and the cashback and login
                    // items record no event.
                    case R.id.drawer_current_avail:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                TAG, "click_current_availability");
                        startActivity(new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.current_reservation.CurrentAvailabilityActivity"));
                        break;

                    case R.id.drawer_coach_position:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                TAG, "click_coach_position");
                        startActivity(new Intent(TrainActivity.this,
                                TrainCoachPositionActivity.class));
                        break;
                    case R.id.drawer_book_redbus:
                        startActivity(new Intent().setClassName(getApplicationContext(), "com.jalrono.train.ixitrain.bus.BusSearchFormActivity"));
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TrainActivity.this.getClass().getSimpleName(), "click_bus_book");
                        break;
                    case R.id.drawer_station_alarm:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG,
                                "click_train_alarm");
                        // GeoFencingHelper.init runs before the alarm table is read through its
                        // OrmLite DAO. If the query throws, the exception is printed and
                        // savedTrainAlarm stays null.
                        GeoFencingHelper.init(TrainActivity.this);
                        List<SavedTrainAlarm> savedTrainAlarm = null;
                        Dao<SavedTrainAlarm, Date> trainAlarmRequest = DatabaseHelper
                                .getInstance(TrainActivity.this).getTrainAlarmRequestDao();
                        try {
                            savedTrainAlarm = trainAlarmRequest.queryForAll();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // With no saved alarms, or a failed query, the create screen opens for a
                        // result with request code 1. Otherwise the alarm list opens.
                        // trainAlarmOptionsSite repeats these steps for the layout button.
                        if (savedTrainAlarm == null || savedTrainAlarm.size() == 0) {
                            startActivityForResult(new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.trainalarm.CreateTrainAlarmActivity"), 1);
                        } else {
                            startActivity(new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.trainalarm.TrainAlarmActivity"));
                        }
                        break;

                    case R.id.drawer_cashback:
                        // When offline, this case returns before the drawer closes, like the
                        // web-page items.
                        if (!NetworkUtils.isConnected(getApplicationContext())) {
                            AppUtils.showNoInternetToast(TrainActivity.this);
                            return true;
                        }
                        if (IxiAuth.getInstance().isLoggedIn()) {
                            startActivity(new Intent(TrainActivity.this, CashbackListingActivity.class));
                        } else {
                            // A guest sees the login fragment, and the cashback listing opens only
                            // from onLoginSuccessFull. A login error or a cancel leaves the user
                            // on the home screen with the drawer already closing.
                            IxiAuth.getInstance().showLoginFragment(
                                    TrainActivity.this,
                                    getString(R.string.login_for_cashback),
                                    new BaseLazyLoginFragment.Callbacks() {

                                        @Override
                                        public void onLoginSuccessFull() {
                                            startActivity(new Intent(TrainActivity.this, CashbackListingActivity.class));
                                        }

                                        @Override
                                        public void onLoginError() {
                                        }

                                        @Override
                                        public void onLoginCancelled() {
                                        }
                                    }
                            );
                        }
                        break;

                    case R.id.drawer_invite_friends:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG,
                                "click_invite_friends");
                        Intent inviteFriendsIntent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
                        startActivity(inviteFriendsIntent);
                        break;
                    case R.id.drawer_refund_calc:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG,
                                "click_refund_calculator");
                        startActivity(new Intent(TrainActivity.this, RefundCalculatorActivity.class));
                        break;
                    // This item records click_train_analysis and opens the trends-and-analysis
                    // page in the generic web view.
                    case R.id.drawer_pnr_status:

                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                TrainActivity.this.getClass().getSimpleName(), "click_train_analysis");

                        if (!NetworkUtils.isConnected(TrainActivity.this)) {
                            AppUtils.showNoInternetToast(TrainActivity.this);
                            return true;
                        }

                        // The web pages opened from the drawer all use one shape: a title string
                        // under KEY_TITLE and, under KEY_URL, the base URL from NetworkUtils plus
                        // a fixed static path ending in mobileApp=true. The wifi, helpline, facts,
                        // FAQ and tips items below repeat it with their own page and title.
                        Intent trendsIntent = new Intent(TrainActivity.this,
                                com.jalrono.lib.components.activity.GenericWebViewActivity.class);
                        trendsIntent.putExtra("KEY_TITLE", getString(R.string.title_train_trends));
                        trendsIntent.putExtra("KEY_URL", NetworkUtils.getBaseUrl()
                                + "/standalone-project-resource/trainAppStatic/trendsAndAnalysis.html?mobileApp=true");
                        startActivity(trendsIntent);

                        break;
                    case R.id.drawer_wifi:

                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                TrainActivity.this.getClass().getSimpleName(), "click_wifi");

                        if (!NetworkUtils.isConnected(TrainActivity.this)) {
                            AppUtils.showNoInternetToast(TrainActivity.this);
                            return true;
                        }

                        Intent wifiIntent = new Intent(TrainActivity.this,
                                com.jalrono.lib.components.activity.GenericWebViewActivity.class);
                        wifiIntent.putExtra("KEY_TITLE", getString(R.string.steps_to_enable_wifi));
                        wifiIntent.putExtra("KEY_URL", NetworkUtils.getBaseUrl()
                                + "/standalone-project-resource/trainAppStatic/trainWifi.html?mobileApp=true");
                        startActivity(wifiIntent);

                        break;
                    // A successful login refreshes the header, which hides this login item. The
                    // drawer closes at once without waiting for the login to finish.
                    case R.id.drawer_login:
                        IxiAuth.getInstance().showLoginFragment(TrainActivity.this, getString(R.string.login), new BaseLazyLoginFragment.Callbacks() {
                            @Override
                            public void onLoginSuccessFull() {
                                updateDrawerHeader();
                            }

                            @Override
                            public void onLoginError() {

                            }

                            @Override
                            public void onLoginCancelled() {

                            }
                        });
                        break;
                    // This item records its event with the activity as context rather than the
                    // application context used by most other items.
                    case R.id.drawer_irctc:
                        JalronoTracker.getInstance().trackEvent(TrainActivity.this, TrainActivity.this.getClass().getSimpleName(),
                                "click_irctc");
                        // This network check uses the app's own AppUtils with a true flag, not
                        // NetworkUtils. When offline it shows a red error banner instead of the
                        // no-internet toast.
                        if (com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(TrainActivity.this, true)) {
                            if (com.jalrono.train.ixitrain.util.AppUtils.alwaysTrue()) {
                                // The launcher is built with null trip details and the source
                                // labels TAG and HomeScreenDrawer, then run by calling its onClick
                                // with the navigation view as the clicked view.
                                new IrctcLauncher(TrainActivity.this, null, null,
                                        null, null, null, TAG, "HomeScreenDrawer").onClick(navigationView);
                            } else {
                                SuperToast.create(getApplicationContext(),
                                        getString(R.string.irctc_disabled),
                                        2000,
                                        com.github.johnpersano.supertoasts.util.Style.getStyle(2,
                                                SuperToast.Animations.FLYIN)).show();
                            }
                        } else {
                            // The 3 and R.color.red are passed to the error banner as they stand.
                            com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(TrainActivity.this,
                                    getString(R.string.error_network),
                                    3,
                                    R.color.red);
                        }

                        break;
                    case R.id.drawer_platform_locator:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                TAG, "click_platform_locator");
                        startActivity(new Intent(TrainActivity.this,
                                PlatformLocatorActivity.class));
                        break;

                    // TrainNameOrNumberActivity is reused here with the action
                    // ACTION_TICKET_DATE_REMINDER. That action is what separates this entry from
                    // the plain search opened by trainByNumberSite.
                    case R.id.drawer_booking_date:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                              TrainActivity.this.getClass().getSimpleName(), "click_train_by_number");
                        Intent intent = new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.TrainNameOrNumberActivity");
                        intent.setAction("ACTION_TICKET_DATE_REMINDER");
                        startActivity(intent);
                        break;

                    // The rescheduled, cancelled and diverted lists each open their own activity
                    // by class-name string, with no connectivity check at this level.
                    case R.id.drawer_rescheduled_trains:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG, "click_reschedule_trains");
                        startActivity(new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.RescheduledTrainActivity"));
                        break;

                    case R.id.drawer_cancelled_trains:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG, "click_cancelled_trains");
                        startActivity(new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.CancelledTrainActivity"));
                        break;

                    case R.id.drawer_diverted_trains:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG, "click_diverted_trains");
                        startActivity(new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.DivertedTrainActivity"));
                        break;

                    // The helpline, facts, FAQ and tips cases each check connectivity after
                    // recording their event, so the event is recorded even when the page is not
                    // opened.
                    case R.id.drawer_help_line:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG, "click_helpline");

                        if (!NetworkUtils.isConnected(TrainActivity.this)) {
                            AppUtils.showNoInternetToast(TrainActivity.this);
                            return true;
                        }

                        Intent helpIntent = new Intent(TrainActivity.this,
                                com.jalrono.lib.components.activity.GenericWebViewActivity.class);
                        helpIntent.putExtra("KEY_TITLE", getString(R.string.title_train_help_line));
                        helpIntent.putExtra("KEY_URL", NetworkUtils.getBaseUrl()
                                + "/standalone-project-resource/trainAppStatic/trainHelplineNumbers.html?mobileApp=true");
                        startActivity(helpIntent);
                        break;

                    case R.id.drawer_facts_about_railway:
                        JalronoTracker.getInstance().trackEvent(TrainActivity.this, TrainActivity.this.getClass().getSimpleName(),
                                "click_train_facts");

                        if (!NetworkUtils.isConnected(TrainActivity.this)) {
                            AppUtils.showNoInternetToast(TrainActivity.this);
                            return true;
                        }

                        Intent factsIntent = new Intent(TrainActivity.this,
                                com.jalrono.lib.components.activity.GenericWebViewActivity.class);
                        factsIntent.putExtra("KEY_TITLE", getString(R.string.title_train_facts));
                        factsIntent.putExtra("KEY_URL", NetworkUtils.getBaseUrl()
                                + "/standalone-project-resource/trainAppStatic/trainFacts.html?mobileApp=true");
                        startActivity(factsIntent);
                        break;

                    case R.id.drawer_faqs:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                TrainActivity.this.getClass().getSimpleName(), "click_train_faq");

                        if (!NetworkUtils.isConnected(TrainActivity.this)) {
                            AppUtils.showNoInternetToast(TrainActivity.this);
                            return true;
                        }

                        Intent faqIntent = new Intent(TrainActivity.this,
                                com.jalrono.lib.components.activity.GenericWebViewActivity.class);
                        faqIntent.putExtra("KEY_TITLE", getString(R.string.title_train_faq));
                        faqIntent.putExtra("KEY_URL", NetworkUtils.getBaseUrl()
                                + "/standalone-project-resource/trainAppStatic/trainQna.html?mobileApp=true");
                        startActivity(faqIntent);
                        break;

                    case R.id.drawer_train_tips:
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                TrainActivity.this.getClass().getSimpleName(), "click_train_tips");

                        if (!NetworkUtils.isConnected(TrainActivity.this)) {
                            AppUtils.showNoInternetToast(TrainActivity.this);
                            return true;
                        }

                        Intent tipsIntent = new Intent(TrainActivity.this,
                                com.jalrono.lib.components.activity.GenericWebViewActivity.class);
                        tipsIntent.putExtra("KEY_TITLE", getString(R.string.title_train_tips));
                        tipsIntent.putExtra("KEY_URL", NetworkUtils.getBaseUrl()
                                + "/standalone-project-resource/trainAppStatic/trainTips.html?mobileApp=true");
                        startActivity(tipsIntent);
                        break;
                }

                // Reached by every case that does not return early, including item ids the switch
                // does not match.
                drawerLayout.closeDrawer(Gravity.START);
                // Returning false leaves the tapped item unchecked in the navigation view.
                return false;
            }
        });

        updateDrawerHeader();
    }

    /**
     * Asks the app-links SDK for a link deferred from before install. Any exception thrown while
     * starting the fetch is swallowed, so onCreate goes on.
     */
    private void fetchDeferredAppLink() {
        try {
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    // Only a non-null result with a target URI is acted on. Otherwise the callback
                    // does nothing.
                    if (appLinkData != null && appLinkData.getTargetUri() != null) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.setData(appLinkData.getTargetUri());
                        // The VIEW intent is started as a new task. If no installed app handles
                        // the URI, the resulting ActivityNotFoundException is ignored.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // do nothing
                        }
                    }
                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Called on every onResume, so it first removes the card left by the previous pass and then
     * decides again from the current trips and config.
     */
    private void showRecentTrip() {
        try {
            RecentTripFragment recentTripFragment = (RecentTripFragment) getSupportFragmentManager().findFragmentByTag(
                    RecentTripFragment.CLASS_NAME);
            if (recentTripFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(recentTripFragment).commit();
            }

            // The defaults are 24 × 60 × 60 × 1000 = 86,400,000 ms, one day before departure, and
            // 60 × 60 × 1000 = 3,600,000 ms, one hour after the trip ends. Both can be overridden
            // by remote config.
            long beforeIntervalDeparture = AppConfig.getValue("beforeIntervalForUpcomingTripOnHomePage", 24 * 60 * 60 * 1000L);
            long afterIntervalForEndTrip = AppConfig.getValue("afterIntervalForEndTripOnHomePage", 60 * 60 * 1000L);
            // The helper picks one relevant trip using both windows. Only a train trip continues;
            // any other kind, or none, shows no card.
            TravelItinerary tripToShow = ItineraryHelper.getRelevantTrip(this, beforeIntervalDeparture, afterIntervalForEndTrip);
            if (tripToShow != null && tripToShow instanceof TrainItinerary) {
                TrainItinerary trainItinerary = (TrainItinerary) tripToShow;
                // If departure falls within the window (by default one day before and 0 after), an
                // upcoming-trip card is shown, with flag true.
                if (ItineraryHelper.isDepartureWithinInterval(trainItinerary, beforeIntervalDeparture,
                        AppConfig.getValue("afterIntervalForUpcomingTripOnHomePage", 0L))) {
                    recentTripFragment = RecentTripFragment.newInstance(trainItinerary, true);
                    getSupportFragmentManager().beginTransaction().add(
                            R.id.fl_recent_trip_container, recentTripFragment, RecentTripFragment.CLASS_NAME).commit();
                } else {
                    // Otherwise a finished-trip card, with flag false, is shown while the current
                    // time is no later than the updated deboarding time plus the after-end
                    // interval. For example, deboarding at 10:00 with the one-hour default keeps
                    // the card until 11:00, and at 11:01 nothing is added.
                    Date endDate = trainItinerary.getUpdatedDeboardTime();
                    if (System.currentTimeMillis() <= endDate.getTime() + afterIntervalForEndTrip) {
                        recentTripFragment = RecentTripFragment.newInstance(trainItinerary, false);
                        getSupportFragmentManager().beginTransaction().add(
                                R.id.fl_recent_trip_container,
                                recentTripFragment,
                                RecentTripFragment.CLASS_NAME).commit();
                    }
                }
                // The cab callback maps the tapped side to a search action: departure true gives
                // SEARCH_DEPART_STATION and false gives SEARCH_ARRIVAL_STATION. The station code
                // goes into the KEY_STATION extra wrapped with StationType.R.
                recentTripFragment.setCabCallback(new RecentTripFragment.CabBookingCallback() {
                    @Override
                    public void onBookCab(boolean departure, String stationCode) {
                        Intent intent = new Intent(TrainActivity.this, CabResultsActivity.class);
                        intent.putExtra("KEY_STATION", new CabResultsActivity.Station(stationCode, CabResultsActivity.StationType.R));
                        intent.setAction(departure ? CabResultsActivity.Action.SEARCH_DEPART_STATION.toString() :
                                CabResultsActivity.Action.SEARCH_ARRIVAL_STATION.toString());
                        startActivity(intent);
                    }
                });

            }
        } catch (Exception e) {
            // Any exception here is printed, and the home screen simply has no trip card.
            e.printStackTrace();
        }
    }

    /**
     * Also rerun on each resume. It removes the old hotel card, then looks only at the first
     * active trip, and only when that trip is a train trip with a non-empty deboarding station
     * code.
     */
    private void showHotelsForTrip() {
        try {
            AroundStationFragment fragment = (AroundStationFragment) getSupportFragmentManager()
                    .findFragmentByTag(AroundStationFragment.CANONICAL_NAME);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }

            // Active trips are asked for as TravelItinerary, and the instanceof check then limits
            // the card to train trips.
            List<TravelItinerary> relevantTrips = ItineraryHelper.getActiveTrips(this, TravelItinerary.class);
            if (relevantTrips != null && relevantTrips.size() > 0 && relevantTrips.get(0) instanceof TrainItinerary) {
                TrainItinerary trainItinerary = (TrainItinerary) relevantTrips.get(0);
                if (StringUtils.isNotEmpty(trainItinerary.getDeboardingStationCode())) {
                    // FareClass.parse of the trip's fare class gives the price passed to the card,
                    // and a class that does not parse (null) passes 0. The remaining arguments 0,
                    // 10 and null are passed as they stand.
                    FareClass fareClass = FareClass.parse(trainItinerary.getFareClass());
                    AroundStationFragment aroundStationFragment = AroundStationFragment.newInstance(
                            trainItinerary.getDeboardingStationName(), trainItinerary.getDeboardingStationCode(),
                                    fareClass != null ? fareClass.getPrice() : 0,
                                    0, 10,
                                    null);
                    // Setting this activity as listener routes the card's taps to onStationSearch
                    // and onHotelSelected.
                    aroundStationFragment.setListener(this);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_hotels_container,
                            aroundStationFragment, AroundStationFragment.CANONICAL_NAME).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the running ad timer so that onSkip can cancel it. A new task replaces it each time an
     * ad is started.
     */
    private SleepTask adTimerTask;

    /**
     * Starts the timer first, then shows the ad. If any step throws, the exception is swallowed
     * and adDismissed stays true, so onResume tries again.
     */
    private void startFullScreenAd() {
        try {
            // The display time defaults to 3500 and can be overridden by remote config. The value
            // is handed to SleepTask as its only parameter.
            Integer value = AppConfig.getValue("TrainActivity_FULL_SCREEN_Ad_Time", 3500);
            adTimerTask = new SleepTask() {
                @Override
                protected void onPostExecute(Void result) {
                    stopFullScreenAd();
                }
            };
            // Running on the thread-pool executor keeps the timer from waiting behind other
            // AsyncTasks on the default serial executor. Its onPostExecute runs on the main thread
            // and ends the ad.
            adTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    value);

            // The show is added to the back stack so that both the timer's pop and the back key in
            // onBackPressed remove it.
            getSupportFragmentManager().beginTransaction().show(fullScreenAd).addToBackStack(
                    FullScreenAdFragment.CLASS_NAME).commit();

            // The action bar is hidden so the ad covers the screen. stopFullScreenAd shows the bar
            // again.
            getSupportActionBar().hide();// for hiding action bar

            // Cleared only after a successful show, which marks the loaded ad as used.
            adDismissed = false;
        } catch (Exception e) {
        }
    }

    /**
     * Reverses startFullScreenAd. It shows the action bar again and pops the newest back-stack
     * entry, which is the ad as long as nothing else was pushed after it. Errors are swallowed.
     */
    private void stopFullScreenAd() {
        try {
            getSupportActionBar().show(); // for showing back action bar

            // popBackStack is asynchronous, so the ad leaves on the next pass of the fragment
            // manager, not during this call.
            getSupportFragmentManager().popBackStack();// to remove the most recent
            // fragment
        } catch (Exception e) {
        }
    }

    /**
     * The View parameter is not used here, and the hotel search form opens with the application
     * context.
     */
    public void hotelSite(View view) {
        startActivity(new Intent().setClassName(getApplicationContext(), "com.jalrono.train.ixitrain.hotels.HotelSearchFormActivity"));
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_hotels_main_menu");
    }

    /**
     * Public so that pnrStatusSite and any other caller share one tracked entry to the PNR screen.
     */
    public void openPnrStatus() {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_pnr_status");
        startActivity(new Intent().setClassName(getApplicationContext(), "com.jalrono.train.mypnr.PNRMainActivity"));
    }

    public void pnrStatusSite(View view) {
        openPnrStatus();
    }

    /**
     * Here the screen is opened with the context of the clicked view, while hotelSite uses the
     * application context.
     */
    public void trainBetweenSite(View view) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "click_train_between");
        startActivity(new Intent().setClassName(view.getContext(), "com.jalrono.train.ixitrain.TrainBetweenActivity"));
    }

    public void trainByNumberSite(View view) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "click_train_by_number");
        startActivity(new Intent().setClassName(view.getContext(), "com.jalrono.train.ixitrain.TrainNameOrNumberActivity"));
    }

    /**
     * Follows the drawer's station-alarm item step for step: init geofencing, query saved alarms,
     * then open the create screen for result 1 when there are none, or the list otherwise.
     */
    public void trainAlarmOptionsSite(View view) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), TAG, "click_train_alarm");
        GeoFencingHelper.init(this);
        List<SavedTrainAlarm> savedTrainAlarm = null;
        Dao<SavedTrainAlarm, Date> trainAlarmRequest = DatabaseHelper
                .getInstance(this).getTrainAlarmRequestDao();
        try {
            savedTrainAlarm = trainAlarmRequest.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (savedTrainAlarm == null || savedTrainAlarm.size() == 0) {
            startActivityForResult(new Intent().setClassName(this, "com.jalrono.train.ixitrain.trainalarm.CreateTrainAlarmActivity"), 1);
        } else {
            startActivity(new Intent().setClassName(this, "com.jalrono.train.ixitrain.trainalarm.TrainAlarmActivity"));
        }
    }

    /**
     * The route depends on config. When activateNTESWebViewV2 is true, which is the default, the
     * status page opens in the generic web view. When it is false,
     * TrainStatusUtils.isMntesModeEnabled decides: off opens TrainStatusSearchFormActivity with
     * the event click_train_status_search_new, and on opens LiveTrainStatusActivity with
     * click_live_train.
     */
    public void liveTrainStatusSite(View view) {
        if (com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(this, true)) {
            // The negated flag means the native screens below are used only when remote config
            // turns the web view off.
            if (!AppConfig.getValue("activateNTESWebViewV2", true)) {
                if (!TrainStatusUtils.isMntesModeEnabled(this)) {
                    JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                            "click_train_status_search_new");
                    startActivity(new Intent(this, TrainStatusSearchFormActivity.class));
                } else {
                    JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                            "click_live_train");
                    startActivity(new Intent().setClassName(this, "com.jalrono.train.ixitrain.LiveTrainStatusActivity"));
                }
            } else {
                JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                        "click_live_train");
                // The web view gets its title, a URL from config with a built-in default, and a
                // KEY_TYPE of train.
                Intent intent = new Intent(getApplicationContext(), GenericWebViewActivity.class);
                intent.putExtra("KEY_TITLE", getString(R.string.live_train_status));
                intent.putExtra("KEY_URL", AppConfig.getValue("NTES_TRAIN_STATUS_URL",
                        "http://enquiry.indianrail.gov.in/mntes/"));
                intent.putExtra("KEY_TYPE", "train");
                startActivity(intent);
            }
        } else {
            // When offline, the no-internet toast is shown and no event is recorded.
            AppUtils.showNoInternetToast(this);
        }
    }

    public void favoriteTrainSite(View view) {
        JalronoTracker.getInstance()
                .trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_favorites");
        startActivity(new Intent().setClassName(view.getContext(), "com.jalrono.train.ixitrain.FavoriteTrainListActivity"));
    }

    public void showSeatAvailabilityCalendar(View view) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "click_seat_availability_calendar");
        startActivity(new Intent(view.getContext(), com.jalrono.train.ixitrain.seatavailability.SeatAvailabilitySearchFormActivity.class));
    }

    public void liveStationStatusSite(View view) {
        if (com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(this, true)) {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                    "click_live_station");
            startActivity(new Intent().setClassName(this, "com.jalrono.train.ixitrain.StationStatusActivity"));
        } else {
            AppUtils.showNoInternetToast(this);
        }
    }

    /**
     * Back first pops any back-stack entry, which includes a full-screen ad that is showing. Only
     * with an empty stack does it try the interstitial. The activity finishes through super only
     * when there is no controller or show() returns false.
     */
    @Override
    public void onBackPressed() {
        // An ad that is showing is closed here by the pop, while its timer keeps running until it
        // calls stopFullScreenAd.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(); // to remove the most recent
                                             // fragment
        } else if (interstitialAdController == null || !interstitialAdController.show())
            super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Account sync runs on every start, so the drawer header reflects a login or logout made on
     * another screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        observeAccountSync();
    }

    /**
     * Both outcomes, an updated account and a logout, refresh the header so it matches the new
     * login state.
     */
    private void observeAccountSync() {
        IxiAuth.getInstance().syncUserAccount(TrainActivity.this, new UserAccountSyncHelper.Callbacks() {
            @Override
            public void onUpdateSuccessful() {
                updateDrawerHeader();
            }

            @Override
            public void onLoggedOut() {
                updateDrawerHeader();
            }
        });
    }

    /**
     * Runs on each return to the home screen and rebuilds the parts that depend on the current
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupRatingBanner();

        // The trip and hotel cards read config before AppConfig.load is called below.
        showRecentTrip();
        showHotelsForTrip();

        // The header and options menu are refreshed after the load, so onPrepareOptionsMenu reads
        // config after it.
        AppConfig.load(this);

        updateDrawerHeader();
        supportInvalidateOptionsMenu();

        // paused is cleared before adDismissed is checked, so an ad that loaded while the activity
        // was paused is shown now.
        paused = false;

        // Set by onAdLoaded and cleared when the ad is shown, so each loaded ad is started at most
        // once along this path.
        if (adDismissed) {
            startFullScreenAd();
        }

        // Referral credit is applied only for logged-in users with invite-and-earn enabled, which
        // is the default.
        if (IxiAuth.getInstance().isLoggedIn()
                && AppConfig.getValue("inviteAndEarnEnabled", true)) {
            // The default credit is applied with a null callback. Only the second call below
            // reacts to new credit.
            BranchHelper.applyDefaultBranchCredit(getApplicationContext(), null);

            BranchHelper.applyBranchCredit(getApplicationContext(),
                    new BranchHelper.BranchCallback() {

                        // On new credit, a referral event carrying the user's first name and email
                        // is sent if the user is still logged in, then the ads are switched off
                        // and the credit dialog is shown.
                        @Override
                        public void onAdFreeUntil(Date date) {
                            if (IxiAuth.getInstance().isLoggedIn()) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("name", IxiAuth.getInstance().getFirstName());
                                map.put("email", IxiAuth.getInstance().getEmail());
                                JalronoTracker.getInstance().trackCleverTapEvent("successful referral", map);
                            }
                            // Ad-free state is read again and pushed to the static switches, the
                            // same steps as in onCreate.
                            boolean isAdFree = BranchHelper.isAdFree(TrainActivity.this);
                            BannerAdFragment.setAdsDisabled(isAdFree);
                            InterstitialAdController.setAdsDisabled(isAdFree);
                            // The banner exists only for non-premium users. Any error from
                            // removing it is swallowed, so the dialog still appears.
                            if (bannerAdFragment != null) {
                                try {
                                    getSupportFragmentManager().beginTransaction().remove(bannerAdFragment).commit();
                                } catch (Exception e) {
                                }
                            }

                            // The ad-free end date from the callback is loaded into a Calendar so
                            // it can be compared with the current time.
                            Calendar referralCal = Calendar.getInstance();
                            referralCal.setTime(date);

                            // The diff is the ad-free end date minus now. A date three days ahead
                            // gives about 3 × 86,400,000 = 259,200,000 ms, which DateUtils.toDays
                            // turns into a day count for the dialog.
                            long diff = referralCal.getTimeInMillis()
                                    - Calendar.getInstance().getTimeInMillis();
                            int numDays = DateUtils.toDays(diff);
                            showCreditRedeemDialog(numDays);
                        }

                        @Override
                        public void onNoCredit() {
                        }
                    });
        }
    }

    /**
     * The banner shows only when RatingUtils allows it and the remote flag is on. Otherwise the
     * image is set GONE, so a banner from an earlier resume disappears once rating is no longer
     * due.
     */
    private void setupRatingBanner() {
        if (RatingUtils.shouldShowRating(this) &&
                AppConfig.getValue("rating_banner_enabled", true)) {

            // The banner image is loaded by Picasso from a URL held in remote config, with a
            // built-in default.
            final ImageView ivRatingBanner = (ImageView) findViewById(R.id.iv_rating_banner);
            ivRatingBanner.setVisibility(View.VISIBLE);
            Picasso.with(this).load(AppConfig.getValue("rating_banner_url", "https://images.example/image/upload/rating_banner.png"))
                    .into(ivRatingBanner);

            ivRatingBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The app is marked as rated before the store page opens. The banner
                        // therefore hides on the next resume even if no app handles the intent, in
                        // which case the exception is ignored and no event is recorded.
                        RatingUtils.markRated(TrainActivity.this, true);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(AppUtils.getMarketUrl(TrainActivity.this))));
                        JalronoTracker.getInstance().trackEvent(TrainActivity.this, TAG, "rating_home_banner");
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        } else {
            // This hides the banner every time the conditions fail, not only the first time.
            findViewById(R.id.iv_rating_banner).setVisibility(View.GONE);
        }
    }

    /**
     * paused is set after super, and from then on the ad-load callback leaves the ad for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * The interstitial, null for premium users, is released before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (interstitialAdController != null) {
            interstitialAdController.release();
        }
        super.onDestroy();
    }

    /**
     * Inflates main_menu, then returns the base class result so that super decides whether the
     * menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs again after supportInvalidateOptionsMenu in onResume, so config changes take effect on
     * each resume. Each item is null-checked in case the menu lacks it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The claim-cashback item follows the cashback campaign flag in both directions.
        MenuItem item = menu.findItem(R.id.menu_claim_cashback);
        if (item != null) {
            item.setVisible(CashbackHelper.isCampaignEnabled());
        }

        // Remove-ads is forced into the action bar and shown when invite-and-earn is enabled.
        item = menu.findItem(R.id.menu_remove_ads);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setVisible(AppConfig.getValue("inviteAndEarnEnabled", true));
        }

        // The language item is only ever hidden here, when LANGUAGE_ENABLED is false, and is never
        // forced visible.
        item = menu.findItem(R.id.menu_switch_language);
        if (!AppConfig.getValue("LANGUAGE_ENABLED", true)) {
            if (item != null) {
                item.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Handled ids return true. Unmatched ids go to super, and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            // The home button opens the drawer instead of navigating up.
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                break;

            // Guests log in first, and the generic claim dialog opens only on a successful login.
            // Logged-in users get it at once.
            case R.id.menu_claim_cashback:
                if (!IxiAuth.getInstance().isLoggedIn()) {
                    IxiAuth.getInstance().showLoginFragment(this,
                            getString(R.string.login_to_claim),
                            new BaseLazyLoginFragment.Callbacks() {
                                @Override
                                public void onLoginSuccessFull() {
                                    CashbackClaimDialogFragment.launchGenericClaim(TrainActivity.this);
                                }

                                @Override
                                public void onLoginError() {

                                }

                                @Override
                                public void onLoginCancelled() {

                                }
                            }
                    );
                } else {
                    CashbackClaimDialogFragment.launchGenericClaim(this);
                }
                break;

            case R.id.menu_preference:
                startActivity(new Intent().setClassName(this, "com.jalrono.train.ixitrain.UserPreferencesActivity"));
                break;

            // Opens the news list without passing items, unlike openNewsList, which passes the
            // loaded list.
            case R.id.menu_news:
                showNewsList();
                break;

            case R.id.menu_feedback:
                sendFeedback();
                break;

            // Removing ads is offered through inviting friends, so this item opens the same screen
            // as openInviteFriends.
            case R.id.menu_remove_ads:
                openInviteFriends();
                break;

            // The event is recorded before the login check, so guests who cancel are still
            // counted.
            case R.id.menu_my_bookings:
                JalronoTracker.getInstance().trackEvent(
                        TrainActivity.this, getClass().getSimpleName(), "my_booking_clicked");
                if (IxiAuth.getInstance().isLoggedIn()) {
                    startActivity(new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.MyBookingsActivity"));
                } else {
                    IxiAuth.getInstance().showLoginFragment(TrainActivity.this,
                            getString(R.string.login_to_continue_booking),
                            new BaseLazyLoginFragment.Callbacks() {
                                @Override
                                public void onLoginSuccessFull() {
                                    Intent myBokkingsIntent = new Intent().setClassName(TrainActivity.this, "com.jalrono.train.ixitrain.MyBookingsActivity");
                                    startActivity(myBokkingsIntent);
                                }

                                @Override
                                public void onLoginError() {

                                }

                                @Override
                                public void onLoginCancelled() {

                                }
                            }
                    );
                }
                break;

            case R.id.menu_switch_language:
                switchLanguage();
                break;

            default:
                // super gets the chance to handle any item this switch does not know.
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Starts the news list with no extras.
     */
    private void showNewsList() {
        Intent intent = new Intent(this, TrainNewsListActivity.class);
        startActivity(intent);
    }

    /**
     * The picker calls back with a language code. The choice is recorded, then the activity
     * restarts itself with CLEAR_TOP and NEW_TASK and no transition animation.
     */
    private void switchLanguage() {
        LanguageUtils.LanguageChangeListener listener = new LanguageUtils.LanguageChangeListener() {
            @Override
            public void onLanguageSelected(String language) {
                trackAppLanguage(language);

                // For gu the restart is put off until the disclaimer dialog is dismissed. Every
                // other code restarts at once.
                if (language.equalsIgnoreCase("gu")) {
                    showLanguageDisclaimer();
                } else {
                    Intent intent = new Intent(TrainActivity.this, TrainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                }
            }
        };
        // The listener is handed to the LanguageUtils singleton together with this activity.
        LanguageUtils.getInstance().changeLanguage(this, listener);
    }

    /**
     * Shows a fixed-text disclaimer before restarting for the chosen language.
     */
    private void showLanguageDisclaimer() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setTitle("Disclaimer");
        alertDialog
                .setMessage("Your selected language may not be visible if your device doesn't support the language. Please select English in that case.");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        // The OK button does nothing itself. The restart sits in the dismiss listener, so OK, back
        // and a tap outside the dialog all lead to it.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(TrainActivity.this, TrainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        alertDialog.create().show();
    }

    /**
     * Records the event, then attaches a dump of trips and device info from MyPNR to the feedback
     * flow in AppUtils.
     */
    private void sendFeedback() {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                getClass().getSimpleName(), "click_feedback");

        // The dump file is built on the calling thread, before the feedback flow starts.
        java.io.File message = MyPNR.getInstance().createTripsAndDeviceInfoDump();
        AppUtils.sendFeedbackDump(this, message);
    }

    /**
     * Function to update menu drawer accrding to the login state of the user
     */
    private void updateDrawerHeader() {

        // Relies on setupDrawer having assigned navigationView, and on header 0 containing the
        // user image, train image and name views, since they are looked up on every call.
        final ImageView ivProfilePicture = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_user_image);
        ImageView train_image = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_train_image);
        // Logged-in users see their avatar and a name line. Guests see the login item and a train
        // icon. Each branch sets every view it touches, so calling the method repeatedly is fine.
        if (IxiAuth.getInstance().isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.drawer_login).setVisible(false);
            train_image.setVisibility(View.GONE);
            ivProfilePicture.setVisibility(View.VISIBLE);
            // The avatar load is queued with post on the image view. Picasso fetches the thumbnail
            // for the current auth token and applies ImageTransformation before setting it.
            ivProfilePicture.post(new Runnable() {
                @Override
                public void run() {
                   Picasso.with(TrainActivity.this)
                        .load(ImageUtils
                                .getUserPicUrl(SocialManager.getInstance()
                                        .getAuthToken(), ImageUtils.Transform.THUMB))
                        .transform(new ImageTransformation())
                        .into(ivProfilePicture);
                }
            });

            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_name)).setVisibility(View.VISIBLE);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_name))
                    .setText(SocialManager.getInstance().getEmail() + " " + SocialManager.getInstance().getProfileId());
        } else {
            // The guest branch reverses the logged-in one: the login item and train image are
            // shown, and the name and avatar are hidden.
            navigationView.getMenu().findItem(R.id.drawer_login).setVisible(true);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_name)).setVisibility(View.GONE);
            ivProfilePicture.setVisibility(View.GONE);
            train_image.setVisibility(View.VISIBLE);
            train_image.setVisibility(View.VISIBLE);
            // The icon is chosen by the same attribution check that sets the title in onCreate.
            if (JalronoTracker.getInstance().getAttributionTarget() == JalronoTracker.AttributionTarget.MICROMAX) {
                train_image.setImageResource(R.drawable.ic_train_icon_mmx);
            } else {
                train_image.setImageResource(R.drawable.ic_train_icon);
            }
        }
    }

    /**
     * Opens the local train search form and records click_local.
     */
    public void LocalTrainSite(View view) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "click_local");
        startActivity(new Intent(view.getContext(), LocalTrainSearchFormActivity.class));
    }

    public void seatMapSite(View view) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "click_seatmap");
        startActivity(new Intent(view.getContext(), SeatMapActivity.class));
    }

    public void packagesSite(View view) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "click_packages");
        startActivity(new Intent(view.getContext(), PackageSearchFormActivity.class));
    }

    /**
     * Opens the invite friends screen
     */
    public void openInviteFriends() {
        // Uses the application context and is also reached from the remove-ads menu item.
        Intent intent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
        startActivity(intent);
        return;
    }

    /**
     * Inflates the dialog layout with no parent. The first line greets the user by first name in
     * the bold font, and the other two use the regular font.
     */
    private void showCreditRedeemDialog(int numDays) {
        View messageView = LayoutInflater.from(this).inflate(R.layout.credit_redeem_dialog, null,
                false);
        TextView tvMessage1 = (TextView) messageView.findViewById(R.id.tv_msg1);
        tvMessage1.setText("Woohoo "
                + IxiAuth.getInstance().getFirstName() + ",");
        tvMessage1.setTypeface(FontUtils.getBoldTypeface());
        TextView tvMessage2 = (TextView) messageView.findViewById(R.id.tv_msg2);
        tvMessage2.setText(R.string.your_friend_installed_jalrono);
        tvMessage2.setTypeface(FontUtils.getRegularTypeface());
        TextView tvMessage3 = (TextView) messageView.findViewById(R.id.tv_msg3);
        // The day count from onAdFreeUntil is formatted into the you_are_ads_free string. For
        // example, 3 gives that string with 3 in its placeholder.
        tvMessage3.setText(String.format(getString(R.string.you_are_ads_free), numDays));
        tvMessage3.setTypeface(FontUtils.getRegularTypeface());

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(messageView);

        // The dialog has no buttons, so it closes by back or an outside tap, which AlertDialog
        // allows by default.
        builder.create().show();
    }

    /**
     * Handles two kinds of shared link from the Branch library. A link with both a path and a
     * title gets an open action, and a link of type train_trip_share offers to add the trip.
     */
    private void handleBranchDeepLink() {
        JSONObject referringParams = Branch.getInstance(getApplicationContext()).getLatestReferringParams();
        // The session is reset right after the params are read, and the params are used only from
        // the local variable.
        Branch.getInstance().resetUserSession();
        // Both $deeplink_path and $deeplink_title must be present. A title without a path, or a
        // path without a title, falls through to the trip-share check.
        if (JsonUtils.hasKey(referringParams, "$deeplink_path")
                && JsonUtils.hasKey(referringParams, "$deeplink_title")) {
            final String path = JsonUtils.getString(referringParams, "$deeplink_path");
            final String title = JsonUtils.getString(referringParams, "$deeplink_title");
            // A long snackbar shows the title. Its Open action builds a URL from the path with
            // UrlUtils and hands it to DeepLinkingActivity as intent data.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), title,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path is read when the snackbar is built and captured as final,
                            // so the action uses that value even if it is tapped later.
                            Uri uri = Uri.parse(UrlUtils.buildUrl(path));
                            Intent intent = new Intent(TrainActivity.this, DeepLinkingActivity.class);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.YELLOW);
            TextView snackBarTextView = ((TextView) snackbar.getView().findViewById(
                    R.id.snackbar_text));
            // The snackbar text is limited to two lines, ending in an ellipsis, so a long title
            // does not grow the bar.
            snackBarTextView.setMaxLines(2);
            snackBarTextView.setEllipsize(TextUtils.TruncateAt.END);
            snackbar.show();
        } else if ("train_trip_share".equalsIgnoreCase(JsonUtils.getString(referringParams, "link_type"))) {
            if (JsonUtils.hasKey(referringParams, "trip")) {
                try {
                    // The trip field holds JSON as a string, so it is parsed twice: first into a
                    // JSONObject, then by TripSyncHelper into itineraries.
                    JSONObject tripJson = new JSONObject(JsonUtils.getString(referringParams, "trip"));
                    List<Itinerary> itineraries = TripSyncHelper.parseItineraries(tripJson);
                    // Only the first parsed itinerary is used, and only if it is a train trip that
                    // is active and not already stored on the device.
                    if (!itineraries.isEmpty() && itineraries.get(0) instanceof TrainItinerary) {
                        final TrainItinerary itinerary = (TrainItinerary) itineraries.get(0);
                        if (!ItineraryHelper.isItineraryPresent(this, itinerary)
                                && itinerary.isActive()) {
                            // The label reads like "Station A (SA) - Station B (SB)" and follows
                            // the new_train_trip text.
                            StringBuilder sb = new StringBuilder();
                            sb.append(itinerary.getBoardingStationName())
                                    .append(" (")
                                    .append(itinerary.getBoardingStationCode()).append(")");
                            sb.append(" - ");
                            sb.append(itinerary.getDeboardingStationName())
                                    .append(" (")
                                    .append(itinerary.getDeboardingStationCode()).append(")");
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(android.R.id.content), getString(R.string.new_train_trip)
                                            + sb.toString(), Snackbar.LENGTH_LONG)
                                    .setAction(R.string.add, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Add stores the trip, creating or replacing it,
                                            // before opening the PNR detail screen with the trip
                                            // as an extra, so the detail screen opens on a trip
                                            // that is already saved.
                                            ItineraryHelper
                                                    .createOrReplaceItinerary(
                                                            getApplicationContext(), itinerary);
                                            Intent intent = new Intent().setClassName(
                                                    getApplicationContext(), "com.jalrono.train.mypnr.TrainPnrDetailActivity");
                                            intent.putExtra("com.jalrono.mypnr.TRIP", itinerary);
                                            startActivity(intent);
                                        }
                                    });
                            // Both snackbars use the same yellow action colour.
                            snackbar.setActionTextColor(Color.YELLOW);
                            snackbar.show();
                        }
                    }
                } catch (TripParseException e) {
                    // Parse errors are printed, and no snackbar appears.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Called by the around-station card. It records an event under the card's simple name with the
     * station name as provider, then opens hotel results with the search request and station name.
     */
    @Override
    public void onStationSearch(HotelSearchRequest searchRequest, String stationName) {
        JalronoTracker.getInstance().trackEvent(this, AroundStationFragment.SIMPLE_NAME, "redirect_train_home_page", "provider", stationName);

        Intent intent = new Intent(getApplicationContext(), HotelResultActivity.class);
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", searchRequest);
        intent.putExtra("KEY_STATION_NAME", stationName);
        startActivity(intent);
    }

    /**
     * Records an event with the hotel name, then opens hotel details by id.
     */
    @Override
    public void onHotelSelected(Hotel hotel, HotelSearchRequest searchRequest) {
        JalronoTracker.getInstance().trackEvent(this, AroundStationFragment.SIMPLE_NAME,
                "redirect_train_home_page", "provider", hotel.getName());

        Intent intent = new Intent(this, HotelDetailActivity.class);
        // ACTION_LOAD_FROM_MID together with KEY_MID tells the detail screen which hotel id to
        // load, and the original search request is sent along with it.
        intent.setAction("ACTION_LOAD_FROM_MID");
        intent.putExtra("KEY_MID", hotel.getId());
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", searchRequest);
        startActivity(intent);

    }

    /**
     * Opens one news item. The options object, when present, is turned into the start bundle.
     */
    @Override
    public void openNews(TrainNewsModel model, androidx.core.app.ActivityOptionsCompat fragment) {
        Intent intent = new Intent(this, TrainNewsDetailActivity.class);
        intent.putExtra("KEY_NEWS_ITEM", model);
        // With null options the activity starts with a null bundle, which is the same as a plain
        // start.
        startActivity(intent, fragment != null ? fragment.toBundle() : null);
    }

    /**
     * Opens the news list with the items already loaded.
     */
    @Override
    public void openNewsList(List<TrainNewsModel> news) {
        Intent intent = new Intent(this, TrainNewsListActivity.class);
        // The list is cast to Serializable to fit into the intent, so the caller must pass a
        // serializable implementation such as ArrayList. Any other kind of list makes the cast
        // throw ClassCastException.
        intent.putExtra("news_list", (Serializable) news);
        startActivity(intent);
    }

    /**
     * The cab widget's plain book action opens cab results as an address search, with no station
     * set.
     */
    @Override
    public void onBookCab() {
        Intent intent = new Intent(this, CabResultsActivity.class);
        intent.setAction(CabResultsActivity.Action.SEARCH_ADDRESS.toString());
        startActivity(intent);
    }

    /**
     * Opens live ride tracking for the booking passed in by the cab widget.
     */
    @Override
    public void onTrackRide(Booking booking) {
        Intent intent = new Intent(this, RideTrackingActivity.class);
        intent.putExtra("KEY_BOOKING", booking);
        startActivity(intent);
    }

    /**
     * Created once in onCreate, then shown by startFullScreenAd and popped by stopFullScreenAd or
     * the back key.
     */
    private FullScreenAdFragment fullScreenAd;

    /**
     * True while a loaded ad is waiting to be shown. onAdLoaded sets it, startFullScreenAd clears
     * it, and onResume reads it.
     */
    private boolean adDismissed;

    /**
     * Registers each asset view with the ad view, fills headline, body, button and icon, then
     * handles the optional image, price, store and rating. setNativeAd is called last, after every
     * asset view is registered and filled.
     */
    private void populateNativeAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
            NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon()
                .getDrawable());
        // Only the first image is shown. An empty list leaves the image view as the layout set it.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // A null price hides the view with INVISIBLE, which keeps its space in the layout.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            // An empty price string is shown as FREE in green. Any other text is shown as given.
            if (nativeAppInstallAd.getPrice().length() == 0) {
                ((TextView) adView.getPriceView()).setText("FREE");
                ((TextView) adView.getPriceView())
                        .setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.green));
            } else {
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }
        }
        // A null or empty store name hides the store view. Otherwise the name is shown.
        if (nativeAppInstallAd.getStore() == null || nativeAppInstallAd.getStore().length() == 0) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }
        // A null rating hides the stars. Otherwise the rating is set as a float before the view is
        // shown.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating()
                    .floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Binds the ad to this view after every asset has been filled.
        adView.setNativeAd(nativeAppInstallAd);
    }
}
