/*
 * Page transformer that slides one child view against the page movement and shrinks pages slightly
 * when they are off center. The child is looked up by id on each call; pages without it, or on API
 * levels at or below Honeycomb, are left untouched. Only positions strictly between -1 and 1 are
 * changed.
 */
package com.jalrono.lib.components.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

public final class ParallaxPageTransformer implements ViewPager.PageTransformer{


    private int mTargetViewId;

    private int sideScale= 2 ;

    private float parallaxFactor = 0.8f;


    /**
     *
     * @param mTargetViewId The Id of the view in the xml that is going to be translated
     */
    public ParallaxPageTransformer(int mTargetViewId){
        this.mTargetViewId= mTargetViewId;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {
        View mImageView = view.findViewById(mTargetViewId);
        if(mImageView!=null && Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB){
            if (position > -1 && position < 1) {
                // Example: child width 400 and position 0.5 gives 200 (integer halving) times 0.5
                // times 0.8, so translationX is -80.
                mImageView.setTranslationX(-((mImageView.getWidth()/2)*position*parallaxFactor));
                // Example: page width 200 gives (200 - 2) / 200 = 0.99.
                float scaleFactor = (float) (view.getWidth() - sideScale)
                        / (float) view.getWidth();
                if(position == 0){
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                }
                else{
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }
            }
        }
    }
}
