/*
 * Lists every room offer from a set of hotel providers and lets the user narrow the list with
 * three feature chips: free breakfast, free cancellation and pay at hotel. The provider list
 * travels through the fragment arguments into onCreate, and onViewCreated flattens it into one
 * deal per room price, binds both adapters and shows the loader. The host then drives the screen:
 * providersRequested clears it and shows the loader, updateProviders feeds new data and reveals
 * the list when there are prices, and providersLoaded shows the empty state otherwise. These three
 * calls use views and adapters, so they only work once the view exists.
 */
package com.jalrono.lib.hotels.detail.fragment;

import com.jalrono.lib.components.fragment.BaseFragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.common.util.AnimationUtils;
import com.jalrono.lib.hotels.detail.ui.HotelDealAdapter;
import com.jalrono.lib.hotels.detail.ui.HotelDealFilterAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotelDealsFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the provider list and onCreate reads it back.
     */
    private static final String KEY_PROVIDERS = "KEY_PROVIDERS";
    private LinearLayout llProviderView;
    private LinearLayout llNoProviderView;
    private AVLoadingIndicatorView avlProgressBar;

    private RecyclerView rvHotelDealFilters;
    private RecyclerView rvHotelDeal;

    private HotelDealFilterAdapter hotelDealFilterAdapter;
    private HotelDealAdapter hotelDealAdapter;
    /**
     * Current providers; replaced by updateProviders and emptied in place by providersRequested.
     */
    private List<Provider> providerList;
    /**
     * Unfiltered deals built from providerList; every filter pass starts from this list so
     * deselecting a chip widens the results again.
     */
    private List<HotelDealAdapter.HotelDeal> hotelDealList;

    private Callback callback;

    public static HotelDealsFragment newInstance(List<Provider> providerList) {
        Bundle bundle = new Bundle();
        // The cast only succeeds at runtime if the list's concrete class implements Serializable.
        bundle.putSerializable(KEY_PROVIDERS, (Serializable) providerList);
        HotelDealsFragment fragment = new HotelDealsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        providerList = (List<Provider>) getArguments().getSerializable(KEY_PROVIDERS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_deal, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llProviderView = (LinearLayout) view.findViewById(R.id.ll_provider_view);
        llNoProviderView = (LinearLayout) view.findViewById(R.id.ll_no_provider_view);
        avlProgressBar = (AVLoadingIndicatorView) view.findViewById(R.id.avl_progress_bar);
        view.findViewById(R.id.btn_modify_dates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSearchModifyRequested();
                }
            }
        });
        view.findViewById(R.id.tv_modify_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onSearchModifyRequested();
                }
            }
        });
        setupDealListView(view);
        // Both the content and the empty views stay hidden behind the loader until updateProviders
        // or providersLoaded changes them.
        showLoader();
    }

    /**
     * True once any provider has at least one room price; an empty provider list, or one where
     * every provider has no prices, gives false.
     */
    private boolean hasRoomPrices() {
        boolean hasRoomPrices = false;
        for (Provider provider : providerList) {
            if (!provider.getRoomPrices().isEmpty()) {
                hasRoomPrices = true;
                break;
            }
        }
        return hasRoomPrices;
    }

    private void setupDealListView(View view) {
        rvHotelDealFilters = (RecyclerView) view.findViewById(R.id.rv_hotel_deal_filters);
        rvHotelDeal = (RecyclerView) view.findViewById(R.id.rv_hotel_deal);

        hotelDealList = buildHotelDealList(providerList);
        // Every chip starts unselected, and a chip is marked active only if at least one deal in
        // the full list has that feature.
        hotelDealFilterAdapter = new HotelDealFilterAdapter(getAvailableFilters(hotelDealList, getNewHotelDealFilterList()));
        rvHotelDealFilters.setAdapter(hotelDealFilterAdapter);

        hotelDealAdapter = new HotelDealAdapter(hotelDealList);
        rvHotelDeal.setAdapter(hotelDealAdapter);

        RecyclerItemClickSupport.addTo(rvHotelDealFilters)
                .setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                        // Taps on inactive chips are ignored unless the chip is selected, so a
                        // selected chip can always be deselected. Active means some deal in the shown
                        // list has that feature, so selecting an active chip never leaves an empty
                        // list.
                        HotelDealFilterAdapter.HotelDealFilter filter = hotelDealFilterAdapter.getFilter(i);
                        if (filter.isActive() || filter.isSelected()) {
                            if (filter.isActive()) {
                                hotelDealFilterAdapter.toggleFilterAtPosition(i);
                            } else {
                                filter.setSelected(false);
                            }
                            List<HotelDealAdapter.HotelDeal> filteredHotelDealList;
                            // Filtering always restarts from the full hotelDealList with all
                            // currently selected types, not from what is on screen.
                            filteredHotelDealList = getFilteredHotelDealList(hotelDealFilterAdapter.getAllSelectedFilterTypes(), hotelDealList);
                            hotelDealAdapter.update(filteredHotelDealList);
                            // Chips are re-rated against the filtered list, so a feature that no
                            // remaining deal offers turns its chip inactive.
                            hotelDealFilterAdapter.update(getAvailableFilters(filteredHotelDealList, hotelDealFilterAdapter.getAllEntities()));
                            rvHotelDeal.scrollToPosition(0);
                        }
                    }
                });

        RecyclerItemClickSupport.addTo(rvHotelDeal)
                .setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                        if (callback != null) {
                            // Position i refers to the adapter's current list, which may be the
                            // filtered one rather than hotelDealList.
                            HotelDealAdapter.HotelDeal hotelDeal = hotelDealAdapter.getHotelDealAtPosition(i);
                            callback.onProviderSelected(hotelDeal.getProvider(), hotelDeal.getRoomPrice());
                        }
                    }
                });
    }

    /**
     * Builds one unselected, inactive chip per filter type in the enum's declaration order,
     * labelled from string resources; a type other than the three handled cases would get no chip.
     */
    private List<HotelDealFilterAdapter.HotelDealFilter> getNewHotelDealFilterList() {
        HotelDealFilterAdapter.HotelDealFilter filterBreakFast;
        HotelDealFilterAdapter.HotelDealFilter filterCancellation;
        HotelDealFilterAdapter.HotelDealFilter filterPayAtHotel;

        List<HotelDealFilterAdapter.HotelDealFilter> filters = new ArrayList();
        for (HotelDealFilterAdapter.HotelDealFilter.Type type : HotelDealFilterAdapter.HotelDealFilter.Type.values()) {
            switch (type) {
                case FREE_CANCELLATION:
                    filterCancellation = new HotelDealFilterAdapter.HotelDealFilter(type, getString(R.string.hot_hotel_deal_filter_free_cancellation), false, false);
                    filters.add(filterCancellation);
                    break;
                case FREE_BREAKFAST:
                    filterBreakFast = new HotelDealFilterAdapter.HotelDealFilter(type, getString(R.string.hot_hotel_deal_filter_free_breakfast), false, false);
                    filters.add(filterBreakFast);
                    break;
                case PAY_AT_HOTEL:
                    filterPayAtHotel = new HotelDealFilterAdapter.HotelDealFilter(type, getString(R.string.hot_hotel_deal_filter_pay_at_hotel), false, false);
                    filters.add(filterPayAtHotel);
                    break;
            }
        }

        return filters;
    }

    /**
     * Marks each chip active when at least one deal in hotelDealList has its feature and inactive
     * otherwise. It changes the given filter objects in place and returns that same list, keeping
     * their selected flags. For example, deals that include breakfast but are neither refundable
     * nor payable at the hotel leave only the breakfast chip active. An empty deal list makes
     * every chip inactive.
     */
    private List<HotelDealFilterAdapter.HotelDealFilter> getAvailableFilters(List<HotelDealAdapter.HotelDeal> hotelDealList, List<HotelDealFilterAdapter.HotelDealFilter> filters) {
        boolean freeBreakfast = false;
        boolean freeCancellation = false;
        boolean payAtHotel = false;

        for (HotelDealAdapter.HotelDeal hotelDeal : hotelDealList) {
            if (hotelDeal.getRoomPrice().isBreakfastIncluded() && !freeBreakfast) {
                freeBreakfast = true;
            }
            if (hotelDeal.getRoomPrice().isRefundable() && !freeCancellation) {
                freeCancellation = true;
            }
            if (hotelDeal.getRoomPrice().isPayAtHotel() && !payAtHotel) {
                payAtHotel = true;
            }
        }
        for (HotelDealFilterAdapter.HotelDealFilter filter : filters) {
            switch (filter.getType()) {
                case FREE_BREAKFAST:
                    filter.setActive(freeBreakfast);
                    break;
                case FREE_CANCELLATION:
                    filter.setActive(freeCancellation);
                    break;
                case PAY_AT_HOTEL:
                    filter.setActive(payAtHotel);
                    break;
            }
        }
        return filters;
    }

    /**
     * Flattens providers into one deal per room price, keeping provider order and then price
     * order; for example, providers with 2 and 3 prices give 5 deals.
     */
    private List<HotelDealAdapter.HotelDeal> buildHotelDealList(List<Provider> providers) {
        List<HotelDealAdapter.HotelDeal> hotelDeals = new ArrayList<>();
        for (Provider provider : providers) {
            for (RoomPrice roomPrice : provider.getRoomPrices()) {
                hotelDeals.add(new HotelDealAdapter.HotelDeal(provider, roomPrice));
            }
        }
        return hotelDeals;
    }

    /**
     * Keeps the user's current chip selections and applies them to the new data.
     */
    public void updateProviders(List<Provider> providerList) {
        this.providerList = providerList;
        hotelDealList = buildHotelDealList(providerList);

        List<HotelDealAdapter.HotelDeal> filteredDealList = getFilteredHotelDealList(hotelDealFilterAdapter.getAllSelectedFilterTypes(),
                hotelDealList);
        hotelDealAdapter.update(filteredDealList);

        // Active states here come from the full new list rather than the filtered one, unlike the
        // chip click handler.
        hotelDealFilterAdapter.update(getAvailableFilters(hotelDealList, hotelDealFilterAdapter.getAllEntities()));

        avlProgressBar.setVisibility(View.GONE);
        // With no room prices, the loader is hidden but neither the list nor the empty view is
        // shown; providersLoaded shows the empty view in that case.
        if (hasRoomPrices()) {
            llNoProviderView.setVisibility(View.GONE);
            llProviderView.setVisibility(View.VISIBLE);
            rvHotelDeal.scrollToPosition(0);
            AnimationUtils.startViewFadeInAnimation(getView());
        }
    }

    private void showLoader() {
        avlProgressBar.setVisibility(View.VISIBLE);
        llNoProviderView.setVisibility(View.GONE);
        llProviderView.setVisibility(View.GONE);
    }

    public void providersRequested() {
        showLoader();
        // Clears the list object in place, so anything else holding a reference to it sees it
        // empty too.
        providerList.clear();
        hotelDealAdapter.update(new ArrayList<>());
        // Fresh chips replace the old ones, which drops every selection along with the active
        // states.
        hotelDealFilterAdapter.update(getNewHotelDealFilterList());
    }

    public void providersLoaded() {
        avlProgressBar.setVisibility(View.GONE);
        // Only the empty state is handled here; when prices exist, updateProviders has already
        // shown the list.
        if (!hasRoomPrices()) {
            llNoProviderView.setVisibility(View.VISIBLE);
            llProviderView.setVisibility(View.GONE);
            AnimationUtils.startViewFadeInAnimation(getView());
        }
    }

    /**
     * Keeps only deals that have every selected feature, so the conditions combine with AND. A
     * null or empty selection returns the given list itself rather than a copy. Otherwise it
     * removes from a copy each deal that fails any selected feature. For example, with breakfast
     * and cancellation selected, a deal with breakfast that is not refundable is dropped by the
     * second check.
     */
    private List<HotelDealAdapter.HotelDeal> getFilteredHotelDealList(List<HotelDealFilterAdapter.HotelDealFilter.Type> selectedFilterTypes,
                                                                      List<HotelDealAdapter.HotelDeal> hotelDealList) {
        boolean freeBreakfast = false;
        boolean freeCancellation = false;
        boolean payAtHotel = false;

        if (selectedFilterTypes == null || selectedFilterTypes.size() == 0) {
            return hotelDealList;
        }

        for (HotelDealFilterAdapter.HotelDealFilter.Type type : selectedFilterTypes) {
            switch (type) {
                case FREE_BREAKFAST:
                    freeBreakfast = true;
                    break;
                case FREE_CANCELLATION:
                    freeCancellation = true;
                    break;
                case PAY_AT_HOTEL:
                    payAtHotel = true;
                    break;
            }
        }

        List<HotelDealAdapter.HotelDeal> filteredHotelDealList = new ArrayList<>(hotelDealList);
        HotelDealAdapter.HotelDeal hotelDeal;
        Iterator<HotelDealAdapter.HotelDeal> iterator = filteredHotelDealList.iterator();
        while (iterator.hasNext()) {
            hotelDeal = iterator.next();
            if (freeBreakfast && !hotelDeal.getRoomPrice().isBreakfastIncluded()) {
                iterator.remove();
            } else if (freeCancellation && !hotelDeal.getRoomPrice().isRefundable()) {
                iterator.remove();
            } else if (payAtHotel && !hotelDeal.getRoomPrice().isPayAtHotel()) {
                iterator.remove();
            }
        }
        return filteredHotelDealList;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Host hooks; both click handlers skip the call when no callback has been set.
     */
    public interface Callback {

        void onProviderSelected(Provider provider, RoomPrice roomPrice);

        void onSearchModifyRequested();

    }


}
