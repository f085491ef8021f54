/*
 * Hosts DivertedTrainsFragment with a banner ad below it. An always-visible search action slides a
 * SearchFragment over the screen and forwards each query change to the list fragment's filter.
 */
package com.jalrono.train.ixitrain;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.hotels.searchresults.ui.fragment.SearchFragment;
import com.jalrono.train.ixitrain.fragments.DivertedTrainsFragment;

public class DivertedTrainActivity extends BaseAppCompatActivity {

    /**
     * Kept so the search listener can call filterTrains on the instance created in onCreate.
     */
    private DivertedTrainsFragment divertedTrainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rescheduled_trains_list);

        getSupportActionBar().setTitle(R.string.diverted_trains);

        divertedTrainFragment = DivertedTrainsFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, divertedTrainFragment).commit();

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 here is the id that onOptionsItemSelected tests for the search action.
        menu.add(Menu.NONE, 1, 1, R.string.search).setIcon(R.drawable.hot_ic_hotel_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case 1:
                item.setChecked(true);
                showSearch();
                // Both branches leave the return value to the base activity, even after opening
                // search.
                result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showSearch() {
        SearchFragment searchFragment = SearchFragment.newInstance(getString(R.string.search));
        searchFragment.setOnQueryListener(new SearchFragment.SearchQueryListener() {
            @Override
            public void onQueryChange(String queryString) {
                // Each change of the query text re-filters the diverted-train list directly.
                divertedTrainFragment.filterTrains(queryString);
            }
        });
        // Added over the whole content view and pushed on the back stack under TAG2, so Back
        // removes it; the same animation is given for enter and exit.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.cmp_activity_slide_in_left,
                R.anim.cmp_activity_slide_in_left).add(android.R.id.content, searchFragment).addToBackStack(SearchFragment.TAG2).commit();
    }

}
