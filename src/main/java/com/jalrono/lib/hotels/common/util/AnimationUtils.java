package com.jalrono.lib.hotels.common.util;

import android.view.View;

/**
 * Small view animations of the hotel screens.
 */
public class AnimationUtils {

    /** Fades the view in from transparent. */
    public static void startViewFadeInAnimation(View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }
}
