/*
 * Shows one category's apps by titling the action bar with the intent's category name and placing
 * a MoreAppsFragment built from the intent's category id.
 */
package com.jalrono.train.ixitrain;

import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.homepage_ads.fragments.MoreAppsFragment;

public class MoreAppsActivity extends BaseAppCompatActivity {

    private static final String TAG = MoreAppsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Concatenating with "" turns a missing extra into the title text "null".
        getSupportActionBar().setTitle("" + getIntent().getStringExtra("KEY_CAT_NAME"));

        // A missing KEY_CAT_ID extra yields 0.
        MoreAppsFragment moreAppsFragment = MoreAppsFragment.newInstance(getIntent().getIntExtra("KEY_CAT_ID", 0));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, moreAppsFragment).commit();
    }

}
