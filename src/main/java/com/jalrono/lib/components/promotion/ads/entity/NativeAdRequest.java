/*
 * Holds the ad unit id, banner sizes and custom targeting map for a native ad request, created
 * through static create overloads that pass null for whatever the caller omits. The constructor
 * copies both collections, so later changes to the caller's list or map do not reach the request.
 */
package com.jalrono.lib.components.promotion.ads.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdRequest implements Serializable {
    private String adUnitId;
    private List<BannerAdSize> bannerAdSizes;
    private Map<String, String> customTargetingParams;

    /**
     * Null sizes or targeting become empty collections, so those getters never return null; the
     * unit id is kept as given, null included.
     */
    protected NativeAdRequest(String adUnitId, List<BannerAdSize> bannerAdSizes, Map<String, String> customTargetingParams) {
        this.adUnitId = adUnitId;
        this.bannerAdSizes = new ArrayList<BannerAdSize>();
        if (bannerAdSizes != null) {
            this.bannerAdSizes.addAll(bannerAdSizes);
        }

        this.customTargetingParams = new HashMap<String, String>();
        if (customTargetingParams != null) {
            this.customTargetingParams.putAll(customTargetingParams);
        }
    }

    public static NativeAdRequest create(String adUnitId, List<BannerAdSize> adSizes, Map<String, String> customTargetingParams) {
        return new NativeAdRequest(adUnitId, adSizes, customTargetingParams);
    }

    public static NativeAdRequest create(String adUnitId) {
        return NativeAdRequest.create(adUnitId, null, null);
    }

    public static NativeAdRequest create(String adUnitId, List<BannerAdSize> adSizes) {
        return NativeAdRequest.create(adUnitId, adSizes, null);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public List<BannerAdSize> getBannerAdSizes() {
        return bannerAdSizes;
    }

    public Map<String, String> getCustomTargetingParams() {
        return customTargetingParams;
    }
}
