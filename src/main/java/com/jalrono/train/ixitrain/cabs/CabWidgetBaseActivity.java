/*
 * Base for cab widget screens that applies the Uber theme on every setContentView and replaces the
 * toolbar up arrow with a black-tinted back icon.
 */
package com.jalrono.train.ixitrain.cabs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;

public class CabWidgetBaseActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The theme must be set before the layout is inflated for its views to pick it up.
        setTheme(R.style.JalronoTheme_Uber);
        super.setContentView(layoutResID);
        Drawable upArrow = getResources().getDrawable(R.drawable.cmp_toolbar_back);
        upArrow.setColorFilter(getResources().getColor(R.color.black),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

}
