/*
 * An ImageView subclass whose draw and measure overrides both throw NoSuchMethodError, so any
 * layout or draw pass that reaches it fails.
 */
package com.google.android.gms.internal.base;

import android.graphics.Canvas;
import android.widget.ImageView;

public final class zaj extends ImageView {

    @Override
    public final void onDraw(Canvas c) {
        throw new NoSuchMethodError();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        throw new NoSuchMethodError();
    }

    protected zaj() {
        super(null);
    }
}
