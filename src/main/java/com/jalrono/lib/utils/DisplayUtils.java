package com.jalrono.lib.utils;

import android.content.Context;

/** Converts density-independent sizes to pixels. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dpToPx((float) dp, context));
    }
}
