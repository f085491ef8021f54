package com.jalrono.lib.components.promotion.ads;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * DefaultNativeAdRenderer implements this.
 */
public interface NativeAdViewBinder {

    /**
     * Binds the ad into the given container.
     * @param ad ad to be bound
     * @param container view into which to bind
     * @return view which is eventually bound
     */
    View bindAdView(NativeAd ad, View container);
}
