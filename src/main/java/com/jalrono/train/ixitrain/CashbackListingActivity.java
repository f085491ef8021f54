/*
 * Shows the cashback list by hosting a CashbackListingFragment, with a cashbacks subtitle on the
 * action bar.
 */
package com.jalrono.train.ixitrain;

import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.cashback.fragment.CashbackListingFragment;

public class CashbackListingActivity extends BaseAppCompatActivity {

    public static final String TAG = CashbackListingActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback_listing);
        getSupportActionBar().setSubtitle(R.string.cashbacks);

        // The tag lookup finds a fragment the manager restored after recreation, so a second copy
        // is not added.
        if (getSupportFragmentManager().findFragmentByTag(CashbackListingFragment.TAG2) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container, new CashbackListingFragment(), CashbackListingFragment.TAG2).commit();
        }
    }
}
