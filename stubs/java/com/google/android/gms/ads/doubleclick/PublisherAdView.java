// Stand-in for the ad network's SDK (no registry serves it): a banner of the publisher ad server's
// units (see BaseAdView); the first size given is the one filled.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        setSize(adSizes.length > 0 ? adSizes[0] : null);
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
