/*
 * Requests native ads in the app-install and content formats through the Google Mobile Ads
 * AdLoader and passes each loaded ad to one listener, without saying which format it is. Each
 * loadAd call builds a fresh AdLoader and applies the targeting from AdTargeting. Successes go
 * through the two format listeners; failures reach adListener and stop there. Static helpers hold
 * a process-wide switch that NativeAdFragment checks, look up native ad unit ids in the app's JSON
 * config, and place a NativeAdFragment in a container.
 */
package com.jalrono.lib.components.promotion.ads;

import android.content.Context;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jalrono.lib.components.promotion.ads.entity.NativeAdRequest;
import com.jalrono.lib.components.promotion.ads.targeting.AdTargeting;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import org.json.JSONObject;

public class NativeAdLoader {

    public static String TAG = NativeAdLoader.class.getSimpleName();

    /**
     * Process-wide and false until setEnabled(true). NativeAdFragment shows nothing while it is
     * false.
     */
    private static boolean nativeAdsEnabled = false;

    /**
     * Read when each ad arrives, so setting a new listener also redirects the results of requests
     * already in flight.
     */
    private NativeAdListener listener;

    public interface NativeAdListener {
        void onAdLoaded(NativeAd ad);
    }

    private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener = new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            if (listener != null) {
                listener.onAdLoaded(nativeAppInstallAd);
            }
        }
    };

    private NativeContentAd.OnContentAdLoadedListener contentListener = new NativeContentAd.OnContentAdLoadedListener() {
        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            if (listener != null) {
                listener.onAdLoaded(nativeContentAd);
            }
        }
    };

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (listener != null) {
                // failures are not forwarded to the listener
            }
        }
    };

    /**
     * Each call starts one independent request, so several calls can produce several onAdLoaded
     * callbacks.
     */
    public void loadAd(Context context, String adUnitId) {
        AdLoader loader = new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(appInstallListener)
                .forContentAd(contentListener)
                .withAdListener(adListener)
                .build();

        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
        // Targeting must be applied to the builder, because the request is built only afterwards.
        AdTargeting.applyTargeting(context, requestBuilder);

        loader.loadAd(requestBuilder.build());
    }

    /**
     * Shows the request's native ad in a container of the screen; with no ad unit nothing is added.
     */
    public static void addNativeAd(FragmentManager fragmentManager, int containerId, NativeAdRenderer renderer,
                                   NativeAdRequest request) {
        // With an empty or missing ad unit id, no fragment is added.
        if (StringUtils.isNotEmpty(request.getAdUnitId())) {
            NativeAdFragment fragment = NativeAdFragment.newInstance(request.getAdUnitId());
            // The renderer is stored in the fragment's arguments, so it is there again when the
            // fragment is recreated.
            fragment.getArguments().putSerializable(NativeAdFragment.KEY_RENDERER, renderer);
            // replace removes whatever fragment the container held, so repeated calls leave one
            // native ad fragment there.
            fragmentManager.beginTransaction()
                    .replace(containerId, fragment, NativeAdFragment.CANONICAL_NAME)
                    .commit();
        }
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public static boolean isEnabled() {
        return nativeAdsEnabled;
    }

    public static void setEnabled(boolean nativeAdsEnabled) {
        NativeAdLoader.nativeAdsEnabled = nativeAdsEnabled;
    }

    public static String getAdUnitId(String key) {
        // Reads key plus "_NATIVE" from the adUnits object of the app config. Example: key "home"
        // reads adUnits.home_NATIVE. The result stays null when the object, the key or a non-empty
        // value is missing.
        String result = null;
        String nativeKey = nativeKey(key);
        JSONObject adUnitsJson = AppConfig.getJsonObject("adUnits", null);
        if (adUnitsJson != null && JsonUtils.hasKey(adUnitsJson, nativeKey)) {
            String configuredId = JsonUtils.getString(adUnitsJson, nativeKey, null);
            if (StringUtils.isNotEmpty(configuredId)) {
                result = configuredId;
            }
        }
        return result;
    }

    private static String nativeKey(String key) {
        return key + "_NATIVE";
    }
}
