/*
 * Extends the native ad request with a list of ad positions and a repeat interval, built only
 * through the static create overloads. The shorter overloads pass null for the banner sizes and
 * targeting map. The full overload returns an empty request when the unit id is null or AdConfig
 * reports ads disabled. That request has a null unit id, no positions and repeatEvery 0.
 */
package com.jalrono.lib.components.promotion.ads.entity;

import com.jalrono.lib.components.promotion.ads.AdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAdAdapterRequest extends NativeAdRequest {
    private List<Integer> adPositions;
    private int repeatEvery;

    private NativeAdAdapterRequest(String adUnitId,
                                   List<BannerAdSize> bannerAdSizes,
                                   Map<String, String> customTargetingParams,
                                   int[] adPositions,
                                   int repeatEvery) {
        super(adUnitId, bannerAdSizes, customTargetingParams);

        // Boxes the int array into a list; adPositions must not be null here, because a for-each
        // over a null array throws NullPointerException.
        List<Integer> adPositionList = new ArrayList<Integer>();
        for (int i : adPositions) {
            adPositionList.add(i);
        }
        this.adPositions = adPositionList;
        this.repeatEvery = repeatEvery;
    }

    public static NativeAdAdapterRequest create(String adUnitId,
                                                List<BannerAdSize> bannerAdSizes,
                                                Map<String, String> customTargetingParams,
                                                int[] adPositions,
                                                int repeatEvery) {
        // This check runs before the positions array is read, so in this branch a null adPositions
        // is never touched and the caller still gets a non-null request.
        if (adUnitId == null || AdConfig.areAdsDisabled()) {
            return NativeAdAdapterRequest.createEmpty();
        }
        return new NativeAdAdapterRequest(
                adUnitId,
                bannerAdSizes,
                customTargetingParams,
                adPositions,
                repeatEvery);
    }

    public static NativeAdAdapterRequest create(String adUnitId,
                                                Map<String, String> customTargetingParams,
                                                int[] adPositions,
                                                int repeatEvery) {
        return NativeAdAdapterRequest.create(adUnitId, null, customTargetingParams, adPositions, repeatEvery);
    }

    public static NativeAdAdapterRequest create(String adUnitId,
                                                int[] adPositions,
                                                int repeatEvery) {
        return NativeAdAdapterRequest.create(adUnitId, null, null, adPositions, repeatEvery);
    }

    private static NativeAdAdapterRequest createEmpty() {
        return new NativeAdAdapterRequest(
                null,
                null,
                null,
                new int[]{},
                0);
    }

    public List<Integer> getAdPositions() {
        return adPositions;
    }

    public int getRepeatEvery() {
        return repeatEvery;
    }

}
