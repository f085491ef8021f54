package com.jalrono.lib.common.ui;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Draws the eye to a form field that must be filled before the form goes on: the field shakes.
 */
public class InvalidFieldHighlighter {

    public static void highlight(View field) {
        ObjectAnimator.ofFloat(field, "translationX", 0, 24, -24, 16, -16, 8, -8, 0).setDuration(500).start();
    }
}
