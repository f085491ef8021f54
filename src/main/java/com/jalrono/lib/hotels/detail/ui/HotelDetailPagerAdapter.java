/*
 * Serves the three pages of the hotel detail pager: overview at position 0, reviews at 1 and deals
 * at 2, each built in getItem from the hotel and search request this adapter holds. Because the
 * pager may restore fragments instead of building them, instantiateItem is where callbacks are
 * attached and where the overview and deals fragments are remembered. The host relays search
 * progress through onSearchStarted, updateProviders and onSearchComplete. These update the held
 * state and forward to whichever of those two fragments is currently referenced. A page with no
 * reference is skipped and only sees the new data when it is next built.
 */
package com.jalrono.lib.hotels.detail.ui;

import com.jalrono.lib.components.fragment.BaseFragment;
import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;


import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.detail.fragment.HotelDealsFragment;
import com.jalrono.lib.hotels.detail.fragment.HotelOverviewFragment;
import com.jalrono.lib.hotels.detail.fragment.HotelReviewFragment;

import java.util.List;

public class HotelDetailPagerAdapter extends FragmentPagerAdapter {
    /**
     * Set in instantiateItem and null until that page has been instantiated; the deals reference
     * is cleared again in destroyItem.
     */
    private HotelOverviewFragment hotelOverviewFragment;
    private HotelDealsFragment hotelDealsFragment;
    private HotelDealsFragment.Callback hotelDealCallback;
    private HotelSearchRequest hotelSearchRequest;
    private HotelOverviewFragment.Callback hotelOverViewCallback;
    /**
     * Shared with the pages: updateProviders writes new providers into it, so a deals page built
     * afterwards by getItem starts from the latest list.
     */
    private Hotel hotel;
    private Context context;

    public HotelDetailPagerAdapter(FragmentManager fragmentManager, Context context, Hotel hotel,
            HotelSearchRequest hotelSearchRequest,
            HotelDealsFragment.Callback hotelDealCallback,
            HotelOverviewFragment.Callback hotelOverViewCallback) {
        super(fragmentManager);
        this.context = context;
        this.hotel = hotel;
        this.hotelSearchRequest = hotelSearchRequest;
        this.hotelDealCallback = hotelDealCallback;
        this.hotelOverViewCallback = hotelOverViewCallback;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position other than 0 to 2; getCount keeps the pager within that
        // range.
        BaseFragment fragment = null;
        switch (position) {

            case 0:
                fragment = HotelOverviewFragment.newInstance(hotel, hotelSearchRequest);
                break;

            case 1:
                fragment = HotelReviewFragment.newInstance(hotel.getTripAdvisorData());
                break;

            case 2:
                fragment = HotelDealsFragment.newInstance(hotel.getProviders());
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {

            case 0:
                title = context.getResources().getString(R.string.hot_hotel_detail_tab_overview);
                break;

            case 1:
                title = context.getResources().getString(R.string.hot_hotel_detail_tab_review);
                break;

            case 2:
                title = context.getResources().getString(R.string.hot_hotel_detail_tab_price);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated on data change
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may hand back a fragment already held by the FragmentManager
        // without calling getItem, so callbacks are attached here, after every instantiation,
        // rather than in getItem.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);

        if (fragment instanceof HotelDealsFragment) {
            hotelDealsFragment = (HotelDealsFragment)fragment;
            hotelDealsFragment.setCallback(hotelDealCallback);
        } else if (fragment instanceof HotelOverviewFragment) {
            hotelOverviewFragment = (HotelOverviewFragment)fragment;
            hotelOverviewFragment.setCallback(hotelOverViewCallback);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clears only the deals reference, and only when the deals page is the one being
        // destroyed. The overview reference stays set.
        if (object == hotelDealsFragment) {
            hotelDealsFragment = null;
        }
        super.destroyItem(container, position, object);
    }

    public void onSearchStarted(HotelSearchRequest hotelSearchRequest) {
        // Pages made later, and the overview's similar hotels, follow the new search's request.
        this.hotelSearchRequest = hotelSearchRequest;
        if (hotelOverviewFragment != null) {
            hotelOverviewFragment.onSearchStarted(hotelSearchRequest);
        }

        if (hotelDealsFragment != null) {
            hotelDealsFragment.providersRequested();
        }
    }

    public void updateProviders(List<Provider> providers) {
        // Writing into the held hotel first means pages not yet built also pick up these
        // providers.
        hotel.setProviders(providers);

        if (hotelOverviewFragment != null) {
            hotelOverviewFragment.updateProviders(providers);
        }

        if (hotelDealsFragment != null) {
            hotelDealsFragment.updateProviders(providers);
        }
    }

    /**
     * Forwards the end of the search to both referenced pages; the deals page is told its
     * providers have loaded.
     */
    public void onSearchComplete() {
        if (hotelOverviewFragment != null) {
            hotelOverviewFragment.onSearchComplete();
        }

        if (hotelDealsFragment != null) {
            hotelDealsFragment.providersLoaded();
        }
    }
}
