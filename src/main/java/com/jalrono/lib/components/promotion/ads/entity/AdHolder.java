package com.jalrono.lib.components.promotion.ads.entity;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;

/**
 * One ad row of a list: a native ad, or a banner standing in for one.
 */
public class AdHolder {

    private NativeAd nativeAd;
    private PublisherAdView publisherAdView;

    public AdHolder(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public AdHolder(PublisherAdView publisherAdView) {
        this.publisherAdView = publisherAdView;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public PublisherAdView getPublisherAdView() {
        return publisherAdView;
    }
}
