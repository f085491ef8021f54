package com.jalrono.lib.components.promotion.ads;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.AdUtils;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows one AdMob or DFP banner inside a ScrollView. The ad unit id comes from the arguments if
 * one was given, or else from the "adUnits" config, keyed by host name and size.
 */
public class BannerAdFragment extends Fragment {

    public static final String TAG = BannerAdFragment.class.getSimpleName();

    public static final String CLASS_NAME = BannerAdFragment.class.getCanonicalName();

    private static final String KEY_SIZE = "KEY_SIZE";
    private static final String KEY_AD_UNIT_ID = "KEY_AD_UNIT_ID";
    private static final String KEY_TARGETING_KEYWORDS = "KEY_TARGETING_KEYWORDS";

    private AdLoadListener listener;

    /**
     * Static, so it applies to every instance. Only attachWithTargeting checks it: fragments built
     * with newInstanceWithAdUnit, or already attached, still load ads.
     */
    private static boolean adsDisabled = false;
    private AdView adView;
    private PublisherAdView publisherAdView;

    /**
     * Instantiates @{@link BannerAdFragment}
     *
     * @param size     : size of the banner
     * @param keywords : targeting keywords
     * @return : {@link BannerAdFragment} instance
     */
    private static BannerAdFragment newInstance(Size size, Map<String, String> keywords) {

        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SIZE, size);
        // The map must be Serializable. The HashMap from attach is.
        arguments.putSerializable(KEY_TARGETING_KEYWORDS, (Serializable) keywords);

        BannerAdFragment fragment = new BannerAdFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Instantiates @{@link BannerAdFragment}
     *
     * @param size     : size of the banner
     * @param keywords : targeting keywords
     * @param adUnitId : ad unit id to load the banner with
     * @return : {@link BannerAdFragment} instance
     */
    public static BannerAdFragment newInstanceWithAdUnit(Size size, Map<String, String> keywords,
                                                         String adUnitId) {

        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SIZE, size);
        arguments.putSerializable(KEY_TARGETING_KEYWORDS, (Serializable) keywords);
        // onCreateView checks only that this key is present, so it skips the config lookup even
        // when the stored id is null.
        arguments.putString(KEY_AD_UNIT_ID, adUnitId);

        BannerAdFragment fragment = new BannerAdFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Attach a {@link BannerAdFragment} to a specified adLayoutId to display ads of given {@link Size}
     *
     * @param fragmentManager : {@link FragmentManager}
     * @param adLayoutId      : {@link android.view.View} id, in which the banner ad is displayed
     * @param size            : {@link Size}
     * @return {@link BannerAdFragment}
     */
    public static BannerAdFragment attach(FragmentManager fragmentManager, int adLayoutId, Size size) {

        // An empty map keeps the targeting argument non-null.
        return attachWithTargeting(fragmentManager, adLayoutId, size, new HashMap<String, String>());
    }

    /**
     * Attach a {@link BannerAdFragment} to a specified adLayoutId to display ads of given {@link Size} and for given keywords
     *
     * @param fragmentManager : {@link FragmentManager}
     * @param adLayoutId      : {@link android.view.View} id, in which the banner ad is displayed
     * @param size            : {@link Size}
     * @param targetingKeywords   : {@link Map} Keywords for targeting ads
     * @return {@link BannerAdFragment}
     */
    public static BannerAdFragment attachWithTargeting(FragmentManager fragmentManager, int adLayoutId, Size size, Map<String, String> targetingKeywords) {

        // Returns null when ads are disabled or attaching fails, so callers must check the result.
        if (!adsDisabled) {
            try {
                BannerAdFragment adFragment = newInstance(size, targetingKeywords);
                fragmentManager.beginTransaction().add(adLayoutId, adFragment).commit();
                return adFragment;
            } catch (Exception exception) {
                // Attach failures are logged and never rethrown.
                Crashlytics.logException(exception);
            }
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = null;
        String adUnitId = null;

        try {
            if (getArguments().containsKey(KEY_AD_UNIT_ID)) {
                adUnitId = getArguments().getString(KEY_AD_UNIT_ID);
            } else {
                adUnitId = getAdUnitId();
            }

            // With no id, no ad view is built and the default fragment view is used. The listener
            // is not called on this path.
            if (StringUtils.isEmpty(adUnitId)) {
                return super.onCreateView(inflater, container, savedInstanceState);
            }

            // The ScrollView wraps the ad, and fillViewport stretches its child to the viewport
            // height.
            scrollView = new ScrollView(getActivity());
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setFillViewport(true);

            // AdMob is tried first. An id that matches neither available network falls through to
            // the default view without notifying the listener.
            if (AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.ADMOB) && AdUtils.isAdMobAppId(adUnitId)) {
                AdView adView = createAdView(adUnitId);
                scrollView.addView(adView);
                // Kept so that onResume, onPause, onDestroyView and onDestroy reach the ad view.
                this.adView = adView;
                return scrollView;
            } else if (AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.DFP) && AdUtils.isDfpAdUnitId(adUnitId)) {
                PublisherAdView publisherAdView = createPublisherAdView(adUnitId);
                scrollView.addView(publisherAdView);
                this.publisherAdView = publisherAdView;
                return scrollView;
            }
        } catch (NoAdUnitIdFoundException exception) {
            exception.getMessage();

            if (listener != null) {
                listener.onAdFailed();
            }
        } catch (Exception exception) {
            exception.getMessage();

            if (listener != null) {
                listener.onAdFailed();
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Creates {@link PublisherAdView} instance with the given ad unit id
     *
     * @param adUnitId : DFP ad unit id
     * @return : {@link PublisherAdView} instance
     */
    private PublisherAdView createPublisherAdView(String adUnitId) {
        final PublisherAdView publisherAdView = new PublisherAdView(getActivity());
        publisherAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until onAdLoaded, so an unfilled slot takes no space.
        publisherAdView.setVisibility(View.GONE);
        publisherAdView.setAdUnitId(adUnitId);

        // KEY_SIZE must be in the arguments. Without it this throws, and onCreateView catches that
        // as a general failure.
        AdSize adSize = ((Size) getArguments().getSerializable(KEY_SIZE)).getAdSize();
        publisherAdView.setAdSizes(adSize);

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        if (AppInfo.isDebuggable(getActivity())) {
            adRequestBuilder.addTestDevice(AppUtils.getDeviceIdHash(getActivity()));
        }

        // Only DFP requests carry the attribution target. The AdMob request in createAdView has no
        // custom targeting.
        adRequestBuilder.addCustomTargeting("attribution_target", JalronoTracker.getInstance().getAttributionTarget().getApiConstant());

        PublisherAdRequest publisherAdRequest = adRequestBuilder.build();
        publisherAdView.loadAd(publisherAdRequest);
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                publisherAdView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });

        return publisherAdView;
    }

    /**
     * Creates an {@link AdView} of size bannerSize
     *
     * @param adUnitId : Admob ad unit id
     * @return : {@link AdView} instance
     */
    private AdView createAdView(String adUnitId) {
        final AdView adView = new AdView(getActivity());
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setVisibility(View.GONE);
        adView.setAdUnitId(adUnitId);

        // Same size lookup as the DFP path, with the same need for KEY_SIZE.
        AdSize adSize = ((Size) getArguments().getSerializable(KEY_SIZE)).getAdSize();
        adView.setAdSize(adSize);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        if (AppInfo.isDebuggable(getActivity())) {
            adRequestBuilder.addTestDevice(AppUtils.getDeviceIdHash(getActivity()));
        }

        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });

        return adView;
    }

    /**
     * Returns the configured ad unit id
     *
     * @return ad unit id
     * @throws NoAdUnitIdFoundException if no valid ad unit id is configured
     */
    private String getAdUnitId() throws NoAdUnitIdFoundException {
        // The lookup fails in three ways, and each throws: no "adUnits" object, no entry for the
        // key, or an empty value.
        String key = buildAdKey();
        JSONObject jsonAdUnits = AppConfig.getJsonObject("adUnits", null);

        if (jsonAdUnits == null) {
            throw new NoAdUnitIdFoundException();
        }

        String adUnitId = null;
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
     * Builds an ad key which will be used for retrieving ad unit id
     *
     * @return key representing {@link Size}
     */
    private String buildAdKey() {
        StringBuilder adKeyBuilder = new StringBuilder();
        adKeyBuilder.append(getHostName());
        adKeyBuilder.append("_");
        // The key uses the enum constant name, for example "HomeFragment_BANNER". Renaming a Size
        // constant changes which config entry is read.
        adKeyBuilder.append(((Size) getArguments().getSerializable(KEY_SIZE)).name());
        return adKeyBuilder.toString();
    }

    /**
     * Returns the host name to which an {@link BannerAdFragment} is attached either as a child fragment or to an {@link android.app.Activity}
     *
     * @return name of host activity or fragment
     */
    private String getHostName() {
        // A parent fragment takes precedence over the activity. This needs the fragment to be
        // attached, since getActivity() is dereferenced.
        return getParentFragment() != null ? getParentFragment().getClass().getSimpleName() : getActivity().getClass().getSimpleName();
    }

    /**
     * Sets/updates the {@link AdLoadListener} listener
     *
     * @param adLoadListener : {@link AdLoadListener}
     */
    public void setListener(AdLoadListener adLoadListener) {
        this.listener = adLoadListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        if (publisherAdView != null) {
            publisherAdView.resume();
        }
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause(), and resumed after super.onResume().
        if (adView != null) {
            adView.pause();
        }

        if (publisherAdView != null) {
            publisherAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (publisherAdView != null) {
            publisherAdView.destroy();
            publisherAdView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ad views are destroyed before the fragment itself is torn down.
        if (adView != null) {
            adView.destroy();
        }

        if (publisherAdView != null) {
            publisherAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Sets the ads config
     *
     * @param adsDisabled if {@code true}, ads will not be loaded
     */
    public static void setAdsDisabled(boolean adsDisabled) {
        // Affects only later attach calls. Banners already shown are not removed.
        BannerAdFragment.adsDisabled = adsDisabled;
    }

    /**
     * Listener for load failure/success status of an ad
     */
    public interface AdLoadListener {
        /**
         * Called when an ad is successfully loaded
         */
        public void onAdLoaded();

        /**
         * Called when ad loading fails
         */
        public void onAdFailed();
    }

    /**
     * List of various ad sizes
     */
    public enum Size {
        BANNER(AdSize.BANNER),
        SMART_BANNER(AdSize.SMART_BANNER),
        LARGE_BANNER(AdSize.LARGE_BANNER),
        MEDIUM_RECTANGLE(AdSize.MEDIUM_RECTANGLE),
        /**
         * A custom size of 360 by 640 dp, unlike the predefined sizes above.
         */
        FULL_SCREEN(new AdSize(360, 640)),
        BANNER_360x200(BannerAdSize.BANNER_360x200.getAdSize()),
        BANNER_360x50(BannerAdSize.BANNER_360x50.getAdSize());

        private AdSize adSize;

        Size(AdSize size) {
            this.adSize = size;
        }

        /**
         * Returns the underlying {@link AdSize}
         *
         * @return {@link AdSize}
         */
        public AdSize getAdSize() {
            return this.adSize;
        }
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
