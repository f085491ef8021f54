package com.jalrono.lib.components.promotion.ads;

import android.app.Activity;

/**
 * The exit ad of a screen: an interstitial loaded with the screen and shown when the user leaves
 * it with back. Closing the ad finishes the screen (the controller does that).
 */
public class AdHelper {

    public interface Callback {
        void onFinish();
    }

    private final InterstitialAdController controller;

    public AdHelper(Activity activity) {
        controller = new InterstitialAdController(activity);
    }

    public void init() {
        controller.load();
    }

    /** @return {@code true} if the ad is shown, and the screen finishes when it closes */
    public boolean handleBackPress(Callback callback) {
        return controller.show();
    }

    public void release() {
        controller.release();
    }
}
