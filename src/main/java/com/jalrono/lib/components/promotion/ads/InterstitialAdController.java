/*
 * Loads and shows interstitial ads for one activity. The ad unit id is read from the "adUnits"
 * config object under a key built from the activity's class name, and the id's format picks AdMob
 * or DFP. load() must run before show(), since show() returns false while adUnitId is null. show()
 * displays a ready ad only if 15 seconds have passed since any controller last showed one, then
 * clears that ad and requests the next with the same targeting. adsDisabled and lastShownTime are
 * static, so every instance shares them, and closing either kind of ad finishes the host activity.
 */
package com.jalrono.lib.components.promotion.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AdUtils;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterstitialAdController {

    public static final String TAG = InterstitialAdController.class.getSimpleName();

    /**
     * Checked in both loadAd and show, so disabling ads after a load still stops an already loaded
     * ad from being shown.
     */
    private static boolean adsDisabled = false;
    private InterstitialAd admobInterstitial;
    private PublisherInterstitialAd dfpInterstitial;
    private String adUnitId;
    private Map<String, String> targeting;
    private AdClosedListener closeListener;
    private Activity activity;
    /**
     * Time in milliseconds of the last show by any controller; it stays null until the first show,
     * which lets that first ad appear without waiting.
     */
    private static Long lastShownTime;
    private boolean launchExitActivity;

    public InterstitialAdController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the interstitial ad
     */
    public void load() {
        loadAd(new HashMap<String, String>());
    }

    /**
     * Loads the interstitial ad
     */
    private void loadAd(Map<String, String> targeting) {
        if (adsDisabled) {
            return;
        }

        try {
            // getAdUnitId throws instead of returning null, so on failure this assignment is
            // skipped and adUnitId keeps its earlier value (null on the first call), which makes
            // show() return false.
            adUnitId = getAdUnitId();
            // Saved so that show() can request the next ad with the same targeting map.
            this.targeting = targeting;
            if (adUnitId != null) {
                // Ad Unit Id is valid
                if (AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.ADMOB) && AdUtils.isAdMobAppId(adUnitId)) {
                    // A ready ad is kept; an ad that is null or not yet loaded is replaced by a
                    // fresh request.
                    if (admobInterstitial == null || !admobInterstitial.isLoaded()) {
                        loadAdmobInterstitial();
                    }
                } else if (AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.DFP) && AdUtils.isDfpAdUnitId(adUnitId)) {
                    if (dfpInterstitial == null || !dfpInterstitial.isLoaded()) {
                        loadDfpInterstitial();
                    }
                }
            }
        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    /**
     * Loads the DFP interstitial ad
     */
    private void loadDfpInterstitial() {
        final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        if (AppInfo.isDebuggable(activity)) {
            adRequestBuilder.addTestDevice(AppUtils.getDeviceIdHash(activity));
        }
        // Each map entry becomes one custom targeting pair; load() passes an empty map, so then
        // only the attribution pair below is sent.
        for (String key : targeting.keySet()) {
            adRequestBuilder.addCustomTargeting(key, targeting.get(key));
        }

        adRequestBuilder.addCustomTargeting("attribution_target", JalronoTracker.getInstance().getAttributionTarget().getApiConstant());

        final PublisherAdRequest adRequest = adRequestBuilder.build();

        // The listener holds the built request so a retry can reuse it without rebuilding.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new StringBuilder("onAdFailedToLoad: ").append(AdUtils.getErrorMessage(errorCode));

                // Retry on internal error
                if (errorCode == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    interstitial.loadAd(adRequest);
                }
            }

            @Override
            public void onAdClosed() {
                // Closing the ad finishes the host activity; the stored closeListener is not
                // consulted here.
                activity.finish();
            }
        });
        interstitial.loadAd(adRequest);

        // Stored before loading completes; show() checks isLoaded() before using it.
        dfpInterstitial = interstitial;
    }

    /**
     * Loads the AdMob interstitial ad
     */
    private void loadAdmobInterstitial() {
        // Built on the application context, while the DFP path above passes the activity itself.
        final InterstitialAd interstitial = new InterstitialAd(activity.getApplicationContext());
        interstitial.setAdUnitId(adUnitId);

        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        if (AppInfo.isDebuggable(activity)) {
            adRequestBuilder.addTestDevice(AppUtils.getDeviceIdHash(activity));
        }

        final com.google.android.gms.ads.AdRequest adRequest = adRequestBuilder.build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                new StringBuilder("onAdFailedToLoad: ").append(AdUtils.getErrorMessage(errorCode));

                // Retry on internal error
                if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    interstitial.loadAd(adRequest);
                }
            }

            @Override
            public void onAdClosed() {
                activity.finish();
            }
        });
        interstitial.loadAd(adRequest);

        admobInterstitial = interstitial;
    }

    /**
     * Shows the interstitial ad
     *
     * @return {@code true} if ad is displayed, otherwise returns {@code false}
     */
    public boolean show() {
        return show(null);
    }

    /**
     * Shows the interstitial ad
     *
     * @param closeListener : {@link AdClosedListener}
     * @return {@code true} if ad is displayed, otherwise returns {@code false}
     */
    public boolean show(AdClosedListener closeListener) {
        boolean result = false;

        if (adsDisabled) {
            return false;
        }

        if (adUnitId == null) {
            return false;
        }

        try {
            this.closeListener = closeListener;

            // The network branch follows the id format alone; if the id matches neither format,
            // result stays false.
            if (AdUtils.isAdMobAppId(adUnitId)) {
                // Example: an ad shown at 100000 ms blocks another at 110000 ms (10000 < 15000)
                // and allows one at 115000 ms or later.
                if (admobInterstitial != null
                        && (lastShownTime == null || System.currentTimeMillis() - lastShownTime >= 15000)
                        && admobInterstitial.isLoaded()) {
                    // When enabled, the exit activity is started just before the ad is shown.
                    if (launchExitActivity) {
                        launchExitActivity(activity);
                    }
                    admobInterstitial.show();
                    lastShownTime = System.currentTimeMillis();
                    // Clearing the field makes loadAd's null check pass, so a fresh ad is
                    // requested for the next show.
                    admobInterstitial = null;
                    loadAd(targeting);
                    result = true;
                }
            } else if (AdUtils.isDfpAdUnitId(adUnitId)) {
                if (dfpInterstitial != null
                        && (lastShownTime == null || System.currentTimeMillis() - lastShownTime >= 15000)
                        && dfpInterstitial.isLoaded()) {
                    if (launchExitActivity) {
                        launchExitActivity(activity);
                    }
                    dfpInterstitial.show();
                    lastShownTime = System.currentTimeMillis();
                    dfpInterstitial = null;
                    loadAd(targeting);
                    result = true;
                }
            }
        } catch (Exception exception) {
            exception.getMessage();
        }

        return result;
    }

    public void release() {
    }

    /**
     * Launches the exit activity
     *
     * @param context : {@link Context}
     */
    private static void launchExitActivity(Context context) {
        Intent intent = new Intent(context, InterstitialAdExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Sets whether ads should be loaded or not
     *
     * @param enabled : if true, ads will not be loaded
     */
    public static void setAdsDisabled(boolean enabled) {
        adsDisabled = enabled;
    }

    /**
     * Sets whether an exit page should be launched before ad is shown
     *
     * @param launch : {@code true} to launch
     */
    public void setLaunchExitActivity(boolean launch) {
        launchExitActivity = launch;
    }

    /**
     * Returns the configured ad unit id
     *
     * @return ad unit id
     * @throws NoAdUnitIdFoundException if no valid ad unit id is configured
     */
    private String getAdUnitId() throws NoAdUnitIdFoundException {
        // Example: an activity class named MainActivity gives the key "MainActivity_INTERSTITIAL".
        String key = getInterstitialKey(activity.getClass().getSimpleName());
        JSONObject jsonAdUnits = AppConfig.getJsonObject("adUnits", null);

        if (jsonAdUnits == null) {
            throw new NoAdUnitIdFoundException();
        }

        String adUnitId = null;
        // A missing key and an empty value both end in the same exception, so the caller sees no
        // difference between them.
        if (JsonUtils.hasKey(jsonAdUnits, key)) {
            adUnitId = JsonUtils.getString(jsonAdUnits, key, null);
            if (StringUtils.isNotEmpty(adUnitId)) {
                return adUnitId;
            } else {
                throw new NoAdUnitIdFoundException();
            }
        } else {
            throw new NoAdUnitIdFoundException();
        }
    }

    /**
     * Builds a key for an interstitial ad unit
     *
     * @return name representing the ad type
     */
    private String getInterstitialKey(String hostName) {
        // Appends the fixed suffix, so each activity class maps to its own entry in the adUnits
        // config.
        return hostName + "_INTERSTITIAL";
    }

    /**
     * Listener passed to {@link #show(AdClosedListener)}
     */
    public static interface AdClosedListener {
    }

    /**
     * Exception for case when a particular configuration doesn't have a valid ad unit id or fetching ad unit id fails
     */
    private class NoAdUnitIdFoundException extends Exception {

        public NoAdUnitIdFoundException() {
            super("No Ad Unit Id Found");
        }
    }
}
