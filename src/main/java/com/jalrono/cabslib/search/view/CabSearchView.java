/*
 * Image view that shows a search animation: every constructor sets a frame-animation drawable as
 * its background and starts it.
 */
package com.jalrono.cabslib.search.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrono.cabslib.R;

public class CabSearchView extends ImageView {

    public CabSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startSearchAnimation();
    }

    public CabSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startSearchAnimation();
    }

    public CabSearchView(Context context) {
        super(context);
        startSearchAnimation();
    }

    private void startSearchAnimation() {
        setBackgroundResource(R.drawable.cab_drawable_search_animation);

        // The cast requires the drawable resource to be an animation list; any other drawable
        // throws ClassCastException here.
        final AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();

        // start is posted rather than called directly, so it runs on the UI thread after
        // construction finishes.
        post(new Runnable() {
            public void run() {
                frameAnimation.start();
            }
        });
    }
}
