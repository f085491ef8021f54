/*
 * Base for ad renderers: it holds the layout id that the adapter inflates for new ad rows and
 * declares renderAd, which fills that view from an AdHolder and returns the view to display.
 */
package com.jalrono.lib.components.promotion.ads;

import android.content.Context;
import android.view.View;

import com.jalrono.lib.components.promotion.ads.entity.AdHolder;

import java.io.Serializable;

public abstract class NativeAdRenderer implements Serializable{

    private int adLayoutId;

    public int getAdLayoutId() {
        return adLayoutId;
    }

    public NativeAdRenderer(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    public abstract View renderAd(Context context, AdHolder adHolder, View adView);
}
