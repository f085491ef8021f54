/*
 * Holds the ad unit id, the ad positions within one cycle, and the interval that NativeAdInserter
 * uses to repeat them. The positions array is copied into a new list, so later changes to the
 * array do not affect it.
 */
package com.jalrono.lib.components.promotion.ads.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration object that describes an {@link com.jalrono.lib.components.promotion.ads.NativeAdInserter} setup.
 */
public final class AdConfig {

    private String adUnitId;

    private List<Integer> positions;

    /**
     * Number of rows after the largest position before the pattern starts over.
     */
    private int interval;

    public AdConfig(String adUnitId, int[] positions, int interval) {
        this.adUnitId = adUnitId;
        List<Integer> list = new ArrayList<>();
        for (int position : positions) {
            list.add(position);
        }
        this.positions = list;
        this.interval = interval;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public List<Integer> getPositions() {
        return positions;
    }

    public int getInterval() {
        return interval;
    }

    public static AdConfig empty() {
        return new AdConfig(null, new int[0], 0);
    }
}
