/*
 * Lists cancelled trains on two tabs, fully cancelled on page 0 and partially cancelled on page 1,
 * with a banner ad attached. A ViewPager listener stores the selected page and refreshes the
 * partial list each time its tab is selected. The search action opens a SearchFragment over the
 * whole content and routes each query to the list on the current page. The pager adapter keeps the
 * references to both list fragments up to date as pages are created or restored.
 */
package com.jalrono.train.ixitrain;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.hotels.searchresults.ui.fragment.SearchFragment;
import com.jalrono.train.ixitrain.fragments.CancelledTrainsFragment;
import com.jalrono.train.ixitrain.fragments.PartiallyCancelledTrainsFragment;

public class CancelledTrainActivity extends BaseAppCompatActivity {

    private CancelledTrainsFragment fullyCancelledFragment;
    private PartiallyCancelledTrainsFragment partiallyCancelledFragment;
    private ViewPager viewPager;
    /**
     * Starts at 0, matching the pager's first page, and changes only in onPageSelected; showSearch
     * reads it to choose which list to filter.
     */
    private int currentPage;
    private CancelledTrainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cancelled_trains_list);
        getSupportActionBar().setTitle(R.string.cancelled_trains);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        pagerAdapter = new CancelledTrainPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        viewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int position) {

                    }

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentPage = position;
                        // The null check covers the case where the adapter has not yet created
                        // page 1.
                        if (currentPage == 1 && partiallyCancelledFragment != null) {
                            partiallyCancelledFragment.refreshTrains();
                        }
                    }
                });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 4645 serves as both the item id and its order, and onOptionsItemSelected matches on the
        // same number.
        menu.add(Menu.NONE, 4645, 4645, R.string.search)
                .setIcon(R.drawable.hot_ic_hotel_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After opening search this falls out of the switch and still returns the superclass
            // result, just as the default branch does.
            case 4645:
                showSearch();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearch() {
        SearchFragment frag = SearchFragment
                .newInstance(getString(R.string.search));
        frag.setOnQueryListener(new SearchFragment.SearchQueryListener() {

            @Override
            public void onQueryChange(String searchKey) {
                if (currentPage == 0)
                    fullyCancelledFragment.filterTrains(searchKey);
                else
                    partiallyCancelledFragment.filterTrains(searchKey);

            }
        });
        // The search overlay is added over android.R.id.content and pushed on the back stack, so
        // Back removes it. The same animation is used for enter and exit.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.cmp_activity_slide_in_left,
                        R.anim.cmp_activity_slide_in_left)
                .add(
                        android.R.id.content,
                        frag)
                .addToBackStack(SearchFragment.TAG2).commit();
    }

    public final class CancelledTrainPagerAdapter extends FragmentPagerAdapter {

        public CancelledTrainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            // The fragment fields are assigned here and in instantiateItem, so they stay null until
            // the pager asks for that page.
            if (pos == 1) {
                partiallyCancelledFragment = PartiallyCancelledTrainsFragment
                        .newInstance();
                fragment = partiallyCancelledFragment;
            } else {
                fullyCancelledFragment = CancelledTrainsFragment
                        .newInstance();
                fragment = fullyCancelledFragment;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // When the FragmentManager already holds the page's fragment, as after recreation,
            // super returns it without calling getItem. The fields are reassigned here so they
            // point at the live instances.
            Fragment fragment = (Fragment) super.instantiateItem(container, pos);
            if (pos == 1) {
                partiallyCancelledFragment = (PartiallyCancelledTrainsFragment) fragment;
            } else {
                fullyCancelledFragment = (CancelledTrainsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, where any position other than 1 is treated
            // as the fully cancelled list.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Position 0 is titled fully and every other position, in practice 1, is titled
            // partially.
            switch (pos) {
                case 0:
                    return getString(R.string.fully);
                default:
                    return getString(R.string.partially);
            }
        }

    }
}
