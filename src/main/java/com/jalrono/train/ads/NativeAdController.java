/*
 * Loads a batch of native ads for a placement and shows them in a NativeAdScrollView inside the
 * given container. Each loadAds call creates a fresh manager and listener. On success the
 * container is shown and any earlier scroll view is swapped for a new one; on error the container
 * is hidden.
 */
package com.jalrono.train.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

public final class NativeAdController {

    private Activity activity;

    private NativeAdsManager adsManager;

    private String placementId;

    private LinearLayout container;

    private NativeAdView.Type adType;

    private NativeAdScrollView adScrollView;

    private int adCount = 5;

    public NativeAdController(Activity activity, LinearLayout container, String placementId, NativeAdView.Type adType, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
        this.activity = activity;
        this.container = container;
        this.adType = adType;
    }

    public void loadAds() {
        adsManager = new NativeAdsManager(activity, placementId, adCount);
        adsManager.setListener(new NativeAdsManager.Listener() {

            @Override
            public void onAdsLoaded() {
                // Skips the update while the activity is finishing, so no views are added to a
                // screen being torn down.
                if (null != activity) {
                    if (activity.isFinishing()) return;
                }
                container.setVisibility(View.VISIBLE);
                // Removing the earlier scroll view keeps repeated loadAds calls from stacking
                // several ad rows in the container.
                if (adScrollView != null)
                    container.removeView(adScrollView);
                adScrollView = new NativeAdScrollView(activity, adsManager, adType);
                container.addView(adScrollView);
            }

            @Override
            public void onAdError(AdError adError) {
                container.setVisibility(View.GONE);
            }
        });

        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }
}
