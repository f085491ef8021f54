// Stand-in for the ad network's SDK (no registry serves it): the frame an app-install ad is shown in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }

    public View getIconView() {
        return getAssetView("icon");
    }

    public void setPriceView(View view) {
        setAssetView("price", view);
    }

    public View getPriceView() {
        return getAssetView("price");
    }

    public void setStarRatingView(View view) {
        setAssetView("starRating", view);
    }

    public View getStarRatingView() {
        return getAssetView("starRating");
    }

    public void setStoreView(View view) {
        setAssetView("store", view);
    }

    public View getStoreView() {
        return getAssetView("store");
    }
}
