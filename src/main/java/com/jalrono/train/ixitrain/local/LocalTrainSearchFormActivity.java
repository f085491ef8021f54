/*
 * Presents two search forms, local trains and metro, as swipeable tabs above a banner ad. The
 * pager adapter creates one fragment per tab by position. The tab strip takes its labels from the
 * adapter's page titles through setupWithViewPager. The action bar's up button closes the screen.
 */
package com.jalrono.train.ixitrain.local;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.MenuItem;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.fragment.LocalTrainSearchFormFragment;
import com.jalrono.train.ixitrain.local.fragment.MetroSearchFormFragment;

public class LocalTrainSearchFormActivity extends BaseAppCompatActivity {
    public static final String logTag = LocalTrainSearchFormActivity.class.getSimpleName();

    private TrainPagerAdapter pagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_train_search_form);
        getSupportActionBar().setTitle(R.string.local_train_metro);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new TrainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per page and keeps tab selection and swiping in step.
        mTabLayout.setupWithViewPager(viewPager);
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow just finishes this activity, returning to whichever screen started it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    // Two tabs: local trains and metro
    public final class TrainPagerAdapter extends FragmentPagerAdapter {
        public TrainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            // Position 0 creates the local train form and any other position creates the metro
            // form. getCount limits positions to 0 and 1, and FragmentPagerAdapter calls this only
            // when it holds no fragment for that position yet.
            return pos == 0 ?
                    LocalTrainSearchFormFragment.newInstance() : MetroSearchFormFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same order as getItem, so tab 0 is local and tab 1 is metro.
            return position == 0?  getString(R.string.local) : getString(R.string.metro);
        }
    }
}
