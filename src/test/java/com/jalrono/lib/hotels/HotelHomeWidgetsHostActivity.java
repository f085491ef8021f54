package com.jalrono.lib.hotels;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.searchform.fragment.HomeHotelsForYouFragment;
import com.jalrono.lib.hotels.searchform.fragment.HomePopularPlacesFragment;
import com.jalrono.lib.hotels.searchform.fragment.HomeRecentSearchesFragment;
import com.jalrono.lib.hotels.searchform.fragment.HomeWishlistFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that hosts the hotel form's home widgets (nothing in the app adds them, see the README)
 * in a hidden container, as their parent is shown only once they hold something, and notes what
 * they hand to it.
 */
public class HotelHomeWidgetsHostActivity extends BaseAppCompatActivity implements HomeRecentSearchesFragment.Callback,
        HomeWishlistFragment.Callback, HomePopularPlacesFragment.Callback, HomeHotelsForYouFragment.Callback {

    public final List<Object> events = new ArrayList<>();
    public FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(R.id.fl_content);
        container.setVisibility(View.GONE);
        setContentView(container);
    }

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitNow();
    }

    @Override
    public void onRecentSearchItemClicked(HotelSearchRequest recentSearchItem) {
        events.add(recentSearchItem);
    }

    @Override
    public void onNoRecentSearchItemsFound() {
        events.add("no recent searches");
    }

    @Override
    public void onShowAllClicked() {
        events.add("show all");
    }

    @Override
    public void onCitySelected(WishlistedHotels citySelected) {
        events.add(citySelected);
    }

    @Override
    public void onNoWishlistHotelsFound() {
        events.add("no wishlist");
    }

    @Override
    public void onPopularPlaceItemClicked(HotelSearchRequest hotelSearchRequest) {
        events.add(hotelSearchRequest);
    }

    @Override
    public void onNoPopularPlacesFound() {
        events.add("no popular places");
    }

    @Override
    public void onHotelsForYouClicked(HotelSearchRequest hotelSearchRequest) {
        events.add(hotelSearchRequest);
    }

    @Override
    public void onNoHotelsFoundForYou() {
        events.add("no hotels for you");
    }
}
