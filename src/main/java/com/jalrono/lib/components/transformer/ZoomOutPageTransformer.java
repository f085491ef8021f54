/*
 * Page transformer that fades, slides and shrinks pages right of center, while pages at or left of
 * center stay opaque and full size.
 */
package com.jalrono.lib.components.transformer;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

/**
 * {@link androidx.viewpager.widget.ViewPager.PageTransformer} that zooms out the page.
 */
public final class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        final float MIN_SCALE = 0.75f;

        int pageWidth = view.getWidth();

        if (position < -1.f) {
            view.setAlpha(0.f);
        } else if (position <= 0.f) {
            view.setAlpha(1.f);
            view.setTranslationX(0.f);
            view.setScaleX(1.f);
            view.setScaleY(1.f);
        } else if (position <= 1.f) {
            view.setAlpha(1.f - position);
            // Moving by -position times the width cancels the pager's own offset, so the incoming
            // page stays in place behind.
            view.setTranslationX(pageWidth * -position);
            // Example: position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
            float scaleFactor = MIN_SCALE  + (1.f - MIN_SCALE) * (1.f - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0.f);
        }
    }
}
