/*
 * Hosts the rescheduled-trains list fragment and adds a search action that filters it. Choosing
 * the action overlays a SearchFragment on the content view, and each query change is passed to the
 * list fragment's filterTrains().
 */
package com.jalrono.train.ixitrain;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.hotels.searchresults.ui.fragment.SearchFragment;
import com.jalrono.train.ixitrain.fragments.RescheduledTrainsFragment;

public class RescheduledTrainActivity extends BaseAppCompatActivity {

    /**
     * Holds the fragment created in onCreate; the search listener sends queries to this instance.
     */
    private RescheduledTrainsFragment rescheduledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rescheduled_trains_list);

        getSupportActionBar().setTitle(R.string.rescheduled_trains);

        rescheduledFragment = RescheduledTrainsFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, rescheduledFragment).commit();

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the id matched in onOptionsItemSelected, and the item always shows in the
        // action bar.
        menu.add(Menu.NONE, Menu.FIRST, 1, R.string.search).setIcon(R.drawable.hot_ic_hotel_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                item.setChecked(true);
                showSearch();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSearch() {
        SearchFragment f = SearchFragment.newInstance(getString(R.string.search));
        f.setOnQueryListener(new SearchFragment.SearchQueryListener() {
            @Override
            public void onQueryChange(String query) {
                // Called on each query change, so the list filters as the user types.
                rescheduledFragment.filterTrains(query);
            }
        });
        // The same animation is used for entering and leaving, and the back stack entry lets Back
        // remove the search overlay.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.cmp_activity_slide_in_left, R.anim.cmp_activity_slide_in_left)
                .add(android.R.id.content, f)
                .addToBackStack(SearchFragment.TAG2).commit();
    }
}
