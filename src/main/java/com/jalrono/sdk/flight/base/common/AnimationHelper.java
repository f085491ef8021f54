package com.jalrono.sdk.flight.base.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Animations of the flight screens' views. */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /** Fades the view out; the listener hears the animation's end (the view stays as it is). */
    public static void animateOut(View view, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
