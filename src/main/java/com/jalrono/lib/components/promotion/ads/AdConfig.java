package com.jalrono.lib.components.promotion.ads;

/**
 * The native ads' switch and ad units, as the screens ask for them.
 */
public final class AdConfig {

    private AdConfig() {
    }

    /** Native ads are off until the app turns them on ({@link NativeAdLoader#setEnabled}). */
    public static boolean areAdsDisabled() {
        return !NativeAdLoader.isEnabled();
    }

    /** The native ad unit configured for a screen, or null. */
    public static String getAdUnitId(String screen) {
        return NativeAdLoader.getAdUnitId(screen);
    }
}
