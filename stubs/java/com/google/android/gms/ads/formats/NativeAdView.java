// Stand-in for the ad network's SDK (no registry serves it): the frame a native ad is shown in,
// holding the views of its assets.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {

    private final Map<String, View> assetViews = new HashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setAssetView(String asset, View view) {
        assetViews.put(asset, view);
    }

    protected View getAssetView(String asset) {
        return assetViews.get(asset);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public View getHeadlineView() {
        return getAssetView("headline");
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public View getBodyView() {
        return getAssetView("body");
    }

    public void setCallToActionView(View view) {
        setAssetView("callToAction", view);
    }

    public View getCallToActionView() {
        return getAssetView("callToAction");
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public View getImageView() {
        return getAssetView("image");
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
