package com.jalrono.lib.common.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose compound drawables take the colour of its text, so an icon beside a form field
 * follows the field's state.
 */
public class TintedDrawableTextView extends AppCompatTextView {

    public TintedDrawableTextView(Context context) {
        super(context);
    }

    public TintedDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
