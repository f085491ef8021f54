package com.jalrono.lib.components.promotion.ads;

import androidx.fragment.app.FragmentManager;

import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a banner of a given size into a screen's ad container (see {@link BannerAdFragment}).
 */
public final class AdBannerLoader {

    private AdBannerLoader() {
    }

    public static BannerAdFragment load(FragmentManager fragmentManager, int containerId, BannerAdSize size) {
        return load(fragmentManager, containerId, size, new HashMap<String, String>());
    }

    public static BannerAdFragment load(FragmentManager fragmentManager, int containerId, BannerAdSize size,
                                        Map<String, String> targetingKeywords) {
        return BannerAdFragment.attachWithTargeting(fragmentManager, containerId,
                BannerAdFragment.Size.valueOf(size.name()), targetingKeywords);
    }
}
