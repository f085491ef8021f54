// Stand-in for the ad network's SDK (no registry serves it): a banner of the network's own ad
// units (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setSize(adSize);
    }

    public void loadAd(AdRequest request) {
        load();
    }
}
