/*
 * Maps each banner choice to a Google Mobile Ads AdSize: four of the library's named sizes, plus
 * two fixed custom sizes given as width and height.
 */
package com.jalrono.lib.components.promotion.ads.entity;

import com.google.android.gms.ads.AdSize;

public enum BannerAdSize {
    BANNER(AdSize.BANNER),
    SMART_BANNER(AdSize.SMART_BANNER),
    LARGE_BANNER(AdSize.LARGE_BANNER),
    MEDIUM_RECTANGLE(AdSize.MEDIUM_RECTANGLE),
    BANNER_360x200(new AdSize(360, 200)),
    BANNER_360x50(new AdSize(360, 50));

    private AdSize adSize;

    BannerAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
