/*
 * Shows hotel search results as a sortable, filterable, paged list, with tabs for sort order and
 * toolbar actions for saved hotels and filters. Once the view exists, the search mode picks a
 * path: city, airport and station searches first load coordinates through a loader, while
 * coordinate searches start at once. Every path builds a landmark, stores it in the filters and
 * the adapter, then calls loadHotels. loadHotels replaces a headless child worker fragment, and
 * that worker reports back through the Callbacks and PageCallbacks methods. The shared loading
 * flag and metaData decide when scrolling asks the worker for the next page, and any sort or
 * filter change cancels a pending page request and starts a fresh search.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelEventsTracker;
import com.jalrono.lib.hotels.common.entity.Airport;
import com.jalrono.lib.hotels.common.entity.CityDetail;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelSearchResponse;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.MetaData;
import com.jalrono.lib.hotels.common.entity.RailwayStation;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.common.entity.WishlistedHotelsRequest;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.hotels.searchresults.HotelFilters;
import com.jalrono.lib.hotels.searchresults.framework.fragment.HotelSearchWorkerFragment;
import com.jalrono.lib.hotels.searchresults.framework.loader.AirportLoader;
import com.jalrono.lib.hotels.searchresults.framework.loader.CityDetailLoader;
import com.jalrono.lib.hotels.searchresults.framework.loader.RailwayStationLoader;
import com.jalrono.lib.hotels.searchresults.framework.loader.WishlistHotelLoader;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;

import java.io.Serializable;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts the result screen and receives events from four sources: the search worker, the list
 * adapter's save action, the filter screen and its own views. Callers outside it report selection
 * or modify actions through its Callbacks interface.
 */
public class HotelResultFragment extends Fragment implements HotelSearchWorkerFragment.Callbacks,
    HotelSearchWorkerFragment.PageCallbacks, HotelListAdapter.Callbacks, HotelResultFilterFragment.Callbacks
{
    public static final String TAG = HotelResultFragment.class.getSimpleName();

    /**
     * Tag under which the filter screen and worker fragments are looked up, alongside the
     * simple-name TAG.
     */
    public static final String TAG2 = HotelResultFragment.class.getCanonicalName();

    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";

    public static final String KEY_HOTEL_PROVIDERS = "KEY_HOTEL_PROVIDERS";

    /**
     * Extra keys and action name for the local broadcast that sends a selected hotel's refreshed
     * providers to listeners.
     */
    public static final String KEY_HOTEL_ID = "KEY_HOTEL_ID";

    public static final String BROADCAST_HOTEL_PROVIDER = "BROADCAST_HOTEL_PROVIDER";

    private static final String KEY_HOTEL = "KEY_HOTEL";

    /**
     * Delay in milliseconds between reaching the list's end and asking the worker for the next
     * page.
     */
    private static final int DELAY_NEXT_PAGE_LOAD = 1500;

    /**
     * Loader ids. The two wishlist ids and the three location ids must stay distinct, because
     * restartLoader with a reused id replaces the loader already running under it.
     */
    private static final int ID_WISHLISTED_HOTEL_LOADER = 100;

    private static final int ID_ALL_WISHLISTED_HOTELS_LOADER = 101;

    public static final int ID_CITY_LOADER = 102;

    public static final int ID_AIRPORT_LOADER = 103;

    public static final int ID_RAILWAY_STATION_LOADER = 104;

    private HotelSearchRequest hotelSearchRequest;

    private HotelFilters hotelFilters;

    private HotelListAdapter hotelListAdapter;

    private List<Hotel> hotelList;

    /**
     * Paging data from the latest response. It stays null until the first results arrive, and
     * while it is null scrolling never requests another page.
     */
    private MetaData metaData;

    private Toolbar toolbar;

    private TextView tvToolbarTitle;

    private RelativeLayout rlTabsContainer;

    private TabLayout tlHotelSort;

    private TabLayout.Tab recommendedTab;

    private TabLayout.Tab cheapTab;

    private TabLayout.Tab nearTab;

    private ListView lvHotels;

    private HotelSearchWorkerFragment hotelSearchWorkerFragment;

    /**
     * Latest full response. Its hotel id map is used for wishlist and provider updates, and it
     * stays null until onResultsReceived has run once.
     */
    private HotelSearchResponse hotelSearchResponse;

    /**
     * Overlay made visible during a search or page load so the list can't be touched, and hidden
     * again in updateViewForSearchCompleted.
     */
    private View vDummyConsumeTouch;

    private Handler loadMoreHandler;

    /**
     * True from the moment a search or page load starts until onSearchComplete, or until onError
     * with hotels already shown. While it is true, the scroll listener won't queue another page.
     */
    private boolean loading;

    /**
     * Reference point for distances and filters. It stays null until the location for the search
     * mode is known, and the filter button checks it to tell whether setup has finished.
     */
    private Landmark landmark;

    /**
     * Footer row holding a load-more spinner. It is added to the list when a page is requested and
     * removed when a search starts or error views are reset.
     */
    private View footerProgressBar;

    private ProgressBar pbBottomHorizontalBar;

    private MenuItem filterMenuItem;

    private View avlLoaderView;

    private Callbacks callbacks;

    /**
     * Hotel the user last opened. Later responses refresh its providers and broadcast them until
     * its search is complete.
     */
    private Hotel selectedHotel;

    private int accentColor;

    /**
     * Posted with a delay from the scroll listener. It blocks touches and asks the current worker
     * for the next page. Tab changes, filter changes and view destruction remove it so it can't
     * fire against an old search.
     */
    private Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            vDummyConsumeTouch.setVisibility(View.VISIBLE);
            hotelSearchWorkerFragment.loadMoreData();
        }
    };


    /**
     * Implemented by the host, or set through setCallbacks, to handle opening a hotel, editing the
     * search and showing saved hotels. Every call site checks for null first.
     */
    public interface Callbacks
    {
        void onHotelClicked(Hotel hotel, HotelSearchRequest hotelSearchRequest,
            Landmark landmark);

        void onModifyClicked(HotelSearchRequest hotelSearchRequest);

        void onViewAllWishlistedHotels(WishlistedHotelsRequest wishlistedHotelsRequest);
    }

    /**
     * Only the request travels in the arguments bundle, so it must be Serializable. onCreate reads
     * it back under the same key.
     */
    public static HotelResultFragment newInstance(HotelSearchRequest hotelSearchRequest)
    {
        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        HotelResultFragment fragment = new HotelResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resolves the theme's accent color once, so tab labels can be tinted without looking the
        // attribute up again.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;

        // An activity that implements Callbacks is wired up automatically. Otherwise callbacks
        // stays null until setCallbacks is called.
        if (getActivity() instanceof Callbacks) {
            callbacks = (Callbacks) getActivity();
        }

        hotelList = new ArrayList<>();
        loadMoreHandler = new Handler();
        hotelSearchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_HOTEL_SEARCH_REQUEST);
        // landmark is still null here, so the filters start without one. It is supplied later,
        // once the search location is resolved.
        hotelFilters = new HotelFilters(hotelSearchRequest, landmark);
        setHasOptionsMenu(true);

        HotelEventsTracker.trackHotelSearch(getActivity(), hotelSearchRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.hot_fragment_hotel_result, null);
        initViews(v);
        setupHotelSortTabs(v);
        setupHotelListView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fills the toolbar title and then starts exactly one location path, chosen by search
        // mode. A mode that has no case here starts no search.
        setupToolbar();

        switch (hotelSearchRequest.getSearchMode()) {
            case CITY_DATED:
            case CITY_DATED_BIASED:
                loadCityDetail();
                break;

            // A coordinate search already carries latitude and longitude, so the landmark is built
            // directly and hotels load without a detail lookup.
            case LAT_LNG:
                landmark = Landmark.buildDefault(hotelSearchRequest);
                hotelFilters.setLandmark(landmark);
                hotelListAdapter.setLandmark(landmark);
                loadHotels();
                break;

            case AROUND_STATION:
                loadRailwayStationDetail();
                break;

            case AROUND_AIRPORT:
                loadAirportDetail();
                break;
        }
    }

    /**
     * Fetches the city by its id, copies its name and coordinates into the shared request, and
     * then builds the landmark and starts the search. If no city comes back, a retry message is
     * shown and the activity is closed, because no search can run without coordinates.
     */
    private void loadCityDetail()
    {
        LoaderManager.LoaderCallbacks<CityDetail> loaderCallbacks = new LoaderManager.LoaderCallbacks<CityDetail>() {
            @Override
            public Loader<CityDetail> onCreateLoader(int id, Bundle args) {
                return new CityDetailLoader(getActivity(), hotelSearchRequest.getCityMId());
            }

            @Override
            public void onLoadFinished(Loader<CityDetail> loader, CityDetail cityDetail) {
                if (cityDetail == null) {
                    Toast.makeText(getActivity(), getString(R.string.hot_please_try_again), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    // The request must hold these coordinates before Landmark.buildDefault is
                    // called, because the landmark is built from the request.
                    hotelSearchRequest.setCityName(cityDetail.getName());
                    hotelSearchRequest.setLatitude(cityDetail.getLatitude());
                    hotelSearchRequest.setLongitude(cityDetail.getLongitude());
                    landmark = Landmark.buildDefault(hotelSearchRequest);
                    hotelFilters.setLandmark(landmark);
                    hotelListAdapter.setLandmark(landmark);
                    loadHotels();
                }
            }

            @Override
            public void onLoaderReset(Loader<CityDetail> loader) {
            }
        };

        Bundle args = new Bundle();
        // restartLoader drops any earlier loader under this id so that a fresh lookup runs, and
        // forceLoad starts it immediately.
        getLoaderManager().restartLoader(ID_CITY_LOADER, args, loaderCallbacks).forceLoad();
    }

    /**
     * Same flow as loadCityDetail, but it takes coordinates from the airport code's lookup result.
     * A failed result shows a retry message and closes the activity.
     */
    private void loadAirportDetail()
    {
        LoaderManager.LoaderCallbacks<Result<Airport>> loaderCallbacks = new LoaderManager.LoaderCallbacks<Result<Airport>>()
        {
            @Override
            public Loader<Result<Airport>> onCreateLoader(int id, Bundle args) {
                return new AirportLoader(getActivity(), hotelSearchRequest.getAirportCode());
            }

            @Override
            public void onLoadFinished(Loader<Result<Airport>> loader, Result<Airport> data) {
                if (data.isSuccess()) {
                    Airport airport = data.getData();
                    hotelSearchRequest.setLatitude(airport.getLatitude());
                    hotelSearchRequest.setLongitude(airport.getLongitude());
                    landmark = Landmark.buildDefault(hotelSearchRequest);
                    hotelFilters.setLandmark(landmark);
                    hotelListAdapter.setLandmark(landmark);
                    loadHotels();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.hot_please_try_again), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }

            @Override
            public void onLoaderReset(Loader<Result<Airport>> loader) {
            }
        };

        Bundle args = new Bundle();
        getLoaderManager().restartLoader(ID_AIRPORT_LOADER, args, loaderCallbacks).forceLoad();
    }

    /**
     * Same flow as loadAirportDetail, keyed by station code, and it ends the activity on a failed
     * result.
     */
    private void loadRailwayStationDetail()
    {
        LoaderManager.LoaderCallbacks<Result<RailwayStation>> loaderCallbacks = new LoaderManager.LoaderCallbacks<Result<RailwayStation>>() {
            @Override
            public Loader<Result<RailwayStation>> onCreateLoader(int id, Bundle args) {
                return new RailwayStationLoader(getActivity(), hotelSearchRequest.getStationCode());
            }

            @Override
            public void onLoadFinished(Loader<Result<RailwayStation>> loader, Result<RailwayStation> data) {
                if (data.isSuccess()) {
                    RailwayStation railwayStation = data.getData();
                    hotelSearchRequest.setLatitude(railwayStation.getLatitude());
                    hotelSearchRequest.setLongitude(railwayStation.getLongitude());
                    landmark = Landmark.buildDefault(hotelSearchRequest);
                    hotelFilters.setLandmark(landmark);
                    hotelListAdapter.setLandmark(landmark);
                    loadHotels();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.hot_please_try_again), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }

            @Override
            public void onLoaderReset(Loader<Result<RailwayStation>> loader) {
            }
        };

        Bundle args = new Bundle();
        getLoaderManager().restartLoader(ID_RAILWAY_STATION_LOADER, args, loaderCallbacks).forceLoad();
    }

    /**
     * Binds toolbar and overlay views and creates the load-more footer once. The footer is
     * inflated without a parent so it can be added to and removed from the list repeatedly.
     */
    private void initViews(View v)
    {
        toolbar = v.findViewById(R.id.toolbar);
        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        setupMenuItems();

        avlLoaderView = v.findViewById(R.id.avl_animated_loader);
        vDummyConsumeTouch = v.findViewById(R.id.v_dummy_consume_touch);

        pbBottomHorizontalBar = v.findViewById(R.id.pb_bottom_horizontal_bar);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerProgressBar = layoutInflater.inflate(R.layout.progress_bar_loadmore,
            null, false);

        // Tapping the title, which shows dates and guests, sends the current request back to the
        // host so the search can be edited.
        tvToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onModifyClicked(hotelSearchRequest);
                }
            }
        });
    }

    /**
     * Adds two always-visible toolbar actions, saved hotels and filters. filterMenuItem is kept so
     * onFilterApplied can change its icon.
     */
    private void setupMenuItems()
    {
        MenuItem saveMenuItem = toolbar.getMenu().add(Menu.NONE, 1, 1,
            getString(R.string.saved_hotel));
        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveMenuItem.setIcon(R.drawable.hot_ic_unwishlisted_hotel);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                launchWishlistedHotels();
                return true;
            }
        });

        filterMenuItem = toolbar.getMenu().add(Menu.NONE, 1, 2,
            getString(R.string.filter));
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filterMenuItem.setIcon(R.drawable.hot_ic_hotel_filter);
        filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                boolean consumed = false;
                // Until a location lookup has set a landmark the filters can't work, so the tap
                // only shows a wait message and returns false.
                if (hotelFilters.getLandmark() == null) {
                    Toast.makeText(getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();
                } else {
                    showHotelFilterFragment();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Starts a new search from the current request and filters. In a single transaction it removes
     * any previous worker under the shared tag and adds a new one, so only one worker ever reports
     * results. commitAllowingStateLoss stops the commit from throwing if state was already saved.
     */
    private void loadHotels()
    {
        avlLoaderView.setVisibility(View.VISIBLE);
        loading = true;
        updateViewForSearchInitiated();

        Fragment fragment = getChildFragmentManager().findFragmentByTag(HotelSearchWorkerFragment.TAG2);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }

        HotelSearchWorkerFragment workerFragment = HotelSearchWorkerFragment.newInstance(
            hotelSearchRequest, hotelFilters);
        // Both callback sets must be attached before the transaction runs, so that the worker's
        // first events reach this fragment.
        workerFragment.setPageCallbacks(this);
        workerFragment.setCallbacks(this);
        ft.add(workerFragment, HotelSearchWorkerFragment.TAG2).commitAllowingStateLoss();
        hotelSearchWorkerFragment = workerFragment;
    }

    /**
     * Builds the title as check-in and check-out formatted as two-digit day and short English
     * month, then a separator, the guest count and a singular or plural word.
     */
    private void setupToolbar()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM",
            Locale.ENGLISH);
        StringBuilder stringBuilder = new StringBuilder(simpleDateFormat.format(hotelSearchRequest.getCheckInDate()));
        stringBuilder.append(" - ")
            .append(simpleDateFormat.format(hotelSearchRequest.getCheckOutDate()))
            .append(" ")
            .append(getString(R.string.hot_dot_separator))
            .append(" ")
            .append(RoomListUtils.getTotalGuestCount(hotelSearchRequest.getRoomList()))
            .append(" ");

        // With limits 1 and the next double above 1, a count of 1 picks the singular word. Counts
        // below 1 also fall back to the first entry. Any count of 2 or more, such as 3, picks the
        // plural.
        double[] limits = {1, ChoiceFormat.nextDouble(1)};
        String[] monthNames = {getContext().getString(R.string.guest),
            getContext().getString(R.string.guests)};
        ChoiceFormat pluralFormat = new ChoiceFormat(limits, monthNames);
        stringBuilder.append(
            pluralFormat.format(RoomListUtils.getTotalGuestCount(hotelSearchRequest.getRoomList())));
        tvToolbarTitle.setText(stringBuilder);
    }

    /**
     * Creates the three sort tabs and selects the starting one before the selection listener is
     * attached, so this first selection doesn't start a search of its own.
     */
    private void setupHotelSortTabs(View view)
    {
        rlTabsContainer = view.findViewById(R.id.ll_tabs_container);
        tlHotelSort = view.findViewById(R.id.tl_hotel_sort);

        recommendedTab = tlHotelSort.newTab()
            .setText(R.string.popular)
            .setCustomView(R.layout.tab_hotel_sort);
        tlHotelSort.addTab(recommendedTab);

        cheapTab = tlHotelSort.newTab()
            .setText(R.string.hot_filter_cheap)
            .setCustomView(R.layout.tab_hotel_sort);
        tlHotelSort.addTab(cheapTab);


        nearTab = tlHotelSort.newTab()
            .setText(R.string.hot_filter_near)
            .setCustomView(R.layout.tab_hotel_sort);
        tlHotelSort.addTab(nearTab);

        // Location-based modes start sorted by distance. City modes take the sort from remote
        // config, falling back to DEFAULT, or to PRICE_ASC when the package name equals the given
        // value.
        if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.LAT_LNG
            || hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.AROUND_STATION
            || hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.AROUND_AIRPORT) {
            initSortTab(HotelFilters.Criteria.DISTANCE);
        } else {
            HotelFilters.Criteria defCriteria = HotelFilters.Criteria.DEFAULT;
            if ("com.jalrono.train.ixitrain".equals(getContext().getPackageName())) {
                defCriteria = HotelFilters.Criteria.PRICE_ASC;
            }
            String defaultSortCriteria = AppConfig.getString(
                "defaultHotelSort", defCriteria.name());
            // valueOf throws IllegalArgumentException if the configured string is not exactly a
            // Criteria constant name.
            HotelFilters.Criteria criteria = HotelFilters.Criteria.valueOf(defaultSortCriteria);
            initSortTab(criteria);
        }

        tlHotelSort.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With no network, the tab changes but no search starts and its label isn't
                // tinted.
                if (!NetworkUtils.isConnected(getActivity())) {
                    FeedbackUtils.showNoNetworkMessage(getActivity());
                } else {
                    TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                    textView.setTextColor(accentColor);

                    // Each branch follows the same order: cancel a pending page load, set the
                    // sort, empty the list so old results disappear, then start a new search.
                    if (recommendedTab.equals(tab)) {
                        loadMoreHandler.removeCallbacks(loadMore);
                        hotelFilters.setSortingCriteria(hotelFilters.DEFAULT_SORT_CRITERIA);
                        hotelList.clear();
                        hotelListAdapter.notifyDataSetChanged();
                        loadHotels();
                    } else if (cheapTab.equals(tab)) {
                        loadMoreHandler.removeCallbacks(loadMore);
                        hotelFilters.setSortingCriteria(HotelFilters.Criteria.PRICE_ASC);
                        hotelList.clear();
                        hotelListAdapter.notifyDataSetChanged();
                        loadHotels();
                    } else if (nearTab.equals(tab)) {
                        loadMoreHandler.removeCallbacks(loadMore);
                        hotelFilters.setSortingCriteria(HotelFilters.Criteria.DISTANCE);
                        hotelList.clear();
                        hotelListAdapter.notifyDataSetChanged();
                        loadHotels();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                // Tints the label back to gray, undoing the accent color that selection applied.
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextColor(ActivityCompat.getColor(getActivity(),
                    R.color.cmp_gray_dark));
            }

            // Reselecting the current tab does nothing, so the same sort is never searched twice
            // in a row.
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    /**
     * Selects and tints the tab for a criterion, then stores that criterion in the filters.
     * BUDGET, CHEAP and DEFAULT all show the popular tab, yet the filters keep the exact criterion
     * that was passed in.
     */
    private void initSortTab(HotelFilters.Criteria criteria)
    {
        switch (criteria) {
            case PRICE_ASC:
                cheapTab.select();
                TextView textView1 = cheapTab.getCustomView().findViewById(android.R.id.text1);
                textView1.setTextColor(accentColor);
                break;

            case DISTANCE:
                nearTab.select();
                TextView textView2 = nearTab.getCustomView().findViewById(android.R.id.text1);
                textView2.setTextColor(accentColor);
                break;

            case BUDGET:
            case CHEAP:
            case DEFAULT:
                recommendedTab.select();
                TextView textView3 = recommendedTab.getCustomView().findViewById(android.R.id.text1);
                textView3.setTextColor(accentColor);
                break;
        }

        hotelFilters.setSortingCriteria(criteria);
    }

    /**
     * Hides the list and progress bar and shows one error panel. hideNoResultFound runs first so
     * that panels from an earlier error don't stay visible. Each panel's button is wired here:
     * retry runs the search again, modify goes to the host, and adjust filters reopens the filter
     * screen.
     */
    private void showNoResultsFound(HotelSearchWorkerFragment.ErrorReason errorReason)
    {
        lvHotels.setVisibility(View.GONE);
        pbBottomHorizontalBar.setVisibility(View.GONE);

        View view = getView();

        hideNoResultFound();

        switch (errorReason) {
            case UNKNOWN_ERROR:
                Button btnTryAgain = view.findViewById(R.id.btn_try_again);
                btnTryAgain.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        loadHotels();
                    }
                });

                getView().findViewById(R.id.container_unknown_error).setVisibility(View.VISIBLE);
                break;

            case NO_HOTELS_FOUND:
                Button btnModifySearch = view.findViewById(R.id.btn_modify_search);
                btnModifySearch.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (callbacks != null) {
                            callbacks.onModifyClicked(hotelSearchRequest);
                        }
                    }
                });
                view.findViewById(R.id.container_no_result).setVisibility(View.VISIBLE);
                break;

            case NO_HOTELS_FOUND_ON_FILTER_APPLY:
                Button btnModifyFilters = view.findViewById(R.id.btn_modify_filters);
                btnModifyFilters.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showHotelFilterFragment();
                    }
                });
                view.findViewById(R.id.container_no_filter).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Resets the result area to a neutral state. It removes the load-more footer when any footer
     * is attached and hides the bottom bar and all three error panels.
     */
    private void hideNoResultFound() {
        if (lvHotels.getFooterViewsCount() > 0) {
            lvHotels.removeFooterView(footerProgressBar);
        }

        pbBottomHorizontalBar.setVisibility(View.GONE);
        getView().findViewById(R.id.container_unknown_error).setVisibility(View.GONE);
        getView().findViewById(R.id.container_no_result).setVisibility(View.GONE);
        getView().findViewById(R.id.container_no_filter).setVisibility(View.GONE);

    }


    /**
     * Sets up the list, its click handling, paging on scroll and the adapter. The adapter wraps
     * hotelList directly, so any change to that list shows after notifyDataSetChanged.
     */
    private void setupHotelListView(View v)
    {
        lvHotels = v.findViewById(R.id.lv_hotels);

        lvHotels.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (callbacks != null) {
                    // Remembers the opened hotel so that later responses can refresh and broadcast
                    // its providers. The tracker event below is sent even when no callbacks are
                    // set.
                    selectedHotel = hotelListAdapter.getItem((int)id);
                    callbacks.onHotelClicked(hotelListAdapter.getItem((int)id),
                        hotelSearchRequest, landmark);
                }
                JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_hotel");
            }
        });

        lvHotels.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
            {
                // Requests a page only when the last row is visible, paging data exists, more
                // pages remain and nothing is loading. On page 2 of 5 the footer is added and
                // loadMore is posted after the delay. On page 5 of 5 nothing happens.
                if (firstVisibleItem + visibleItemCount == totalItemCount && metaData != null &&
                    metaData.getPageNumber() < metaData.getTotalPageCount() && !loading) {
                    lvHotels.addFooterView(footerProgressBar, null, false);
                    // Setting loading here, before the delayed run, keeps further scroll events
                    // from queuing duplicate page requests.
                    loading = true;
                    loadMoreHandler.postDelayed(loadMore, DELAY_NEXT_PAGE_LOAD);
                }
            }
        });

        hotelListAdapter = new HotelListAdapter(getActivity(), hotelSearchRequest,
            landmark, hotelList, this);
        lvHotels.setAdapter(hotelListAdapter);
    }

    /**
     * Worker event: a search or page fetch began. It shows the loader and swaps the footer for the
     * bottom progress bar.
     */
    @Override
    public void onSearchStarted()
    {
        avlLoaderView.setVisibility(View.VISIBLE);
        updateViewForSearchStarted();
    }

    /**
     * Replaces the list contents with the hotels in the response and keeps the response and its
     * paging data. The tabs and list are shown only when at least one hotel came back. In every
     * case, it then checks whether a provider update must be broadcast.
     */
    @Override
    public void onResultsReceived(HotelSearchResponse hotelSearchResponse)
    {
        metaData = hotelSearchResponse.getMetaData();
        hotelList.clear();
        hotelList.addAll(hotelSearchResponse.getHotels());
        this.hotelSearchResponse = hotelSearchResponse;

        if (!hotelList.isEmpty()) {
            rlTabsContainer.setVisibility(View.VISIBLE);

            // The first page while the search is still STARTED resets the adapter, which scrolls
            // back to the top. Later pages and updates only notify, so the scroll position is
            // kept.
            if (metaData.getPageNumber() == 1 && metaData.getState() == MetaData.State.STARTED) {
                updateHotelList(true);
            } else {
                updateHotelList(false);
            }

            hideNoResultFound();
            lvHotels.setVisibility(View.VISIBLE);
            avlLoaderView.setVisibility(View.GONE);
        }

        broadcastHotelProviderUpdateIfRequired(hotelSearchResponse);
    }

    /**
     * Hides the sort tabs, since there's nothing to sort, and shows the panel matching the reason.
     */
    @Override
    public void onNoResultsReceived(HotelSearchWorkerFragment.ErrorReason errorReason)
    {
        rlTabsContainer.setVisibility(View.GONE);
        showNoResultsFound(errorReason);
        avlLoaderView.setVisibility(View.GONE);
    }

    /**
     * Fills any price bounds still unset from the final paging data, releases the touch overlay
     * and clears loading so scrolling can request the next page.
     */
    @Override
    public void onSearchComplete()
    {
        updateHotelPriceFilter();
        updateViewForSearchCompleted();
        loading = false;
        avlLoaderView.setVisibility(View.GONE);
    }

    /**
     * If hotels are already on screen, they stay, a toast reports the failure and loading is
     * cleared so paging can be tried again. With an empty list, the unknown-error panel with retry
     * is shown instead.
     */
    @Override
    public void onError()
    {
        hideNoResultFound();
        updateViewForSearchStarted();
        updateViewForSearchCompleted();

        if (!hotelList.isEmpty()) {
            Toast.makeText(getActivity(), "Error on fetching hotels", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            showNoResultsFound(HotelSearchWorkerFragment.ErrorReason.UNKNOWN_ERROR);
            avlLoaderView.setVisibility(View.GONE);
        }
    }

    /**
     * With reset true the adapter is detached and reattached, which rebuilds the rows from the
     * start. With false only a data change is signalled.
     */
    private void updateHotelList(boolean reset)
    {
        if (reset) {
            // These two lines helps the ListView to scroll to top after resetting
            lvHotels.setAdapter(null);
            lvHotels.setAdapter(hotelListAdapter);
        } else {
            hotelListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs before a new search: it blocks touches, hides the list and clears any error panel.
     */
    private void updateViewForSearchInitiated()
    {
        vDummyConsumeTouch.setVisibility(View.VISIBLE);
        lvHotels.setVisibility(View.GONE);
        hideNoResultFound();
    }

    private void updateViewForSearchStarted()
    {
        lvHotels.removeFooterView(footerProgressBar);
        pbBottomHorizontalBar.setVisibility(View.VISIBLE);
    }

    private void updateViewForSearchCompleted()
    {
        vDummyConsumeTouch.setVisibility(View.GONE);
        pbBottomHorizontalBar.setVisibility(View.GONE);
    }

    /**
     * Runs only once the response is past STARTED and a selected hotel's search is not yet
     * complete. It takes the selected hotel from the response's id map if present, then sends its
     * providers and id. sendBroadcastSync delivers to registered local receivers before it
     * returns.
     */
    private void broadcastHotelProviderUpdateIfRequired(HotelSearchResponse hotelSearchResponse)
    {
        if (hotelSearchResponse.getMetaData().getState() != MetaData.State.STARTED &&
            selectedHotel != null && !selectedHotel.isSearchComplete()) {
            Map<String, Hotel> hotelIdToHotelMap = hotelSearchResponse.getHotelIdToHotel();
            if (hotelIdToHotelMap.containsKey(selectedHotel.getId())) {
                selectedHotel = hotelIdToHotelMap.get(selectedHotel.getId());
            }
            Intent intent = new Intent(BROADCAST_HOTEL_PROVIDER);
            intent.putExtra(KEY_HOTEL_PROVIDERS, (Serializable) selectedHotel.getProviders());
            intent.putExtra(KEY_HOTEL_ID, selectedHotel.getId());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
        }
    }

    /**
     * Copies each of the four price bounds from the metadata only while it is still null. A range
     * the user has already set therefore survives later pages and searches. Only bounds that were
     * never set take the values from the response.
     */
    private void updateHotelPriceFilter()
    {
        if (hotelFilters.getMinPrice() == null) {
            hotelFilters.setMinPrice(metaData.getMinHotelPrice());
        }

        if (hotelFilters.getMaxPrice() == null) {
            hotelFilters.setMaxPrice(metaData.getMaxHotelPrice());
        }

        if (hotelFilters.getMinSelectedPrice() == null) {
            hotelFilters.setMinSelectedPrice(metaData.getMinHotelPrice());
        }

        if (hotelFilters.getMaxSelectedPrice() == null) {
            hotelFilters.setMaxSelectedPrice(metaData.getMaxHotelPrice());
        }
    }

    /**
     * Needs a network connection. A logged-in user goes straight to the saved hotels for this
     * search. Otherwise a login prompt runs first, and the same request is sent only when login
     * succeeds. Login errors and cancels do nothing.
     */
    private void launchWishlistedHotels()
    {
        if (!NetworkUtils.isConnected(getActivity())) {
            FeedbackUtils.showNoNetworkMessage(getActivity());
        } else if (IxiAuth.getInstance().isUserLoggedIn()) {
            if (callbacks != null) {
                callbacks.onViewAllWishlistedHotels(buildWishlistedHoteldRequest(hotelSearchRequest));
            }
        } else {
            IxiAuth.getInstance().login(getActivity(), getString(R.string.hot_login_to_see_saved_hotels),
                new BaseLazyLoginFragment.Callbacks()
                {
                    @Override
                    public void onLoginSuccessFull()
                    {
                        if (callbacks != null) {
                            callbacks.onViewAllWishlistedHotels(buildWishlistedHoteldRequest(hotelSearchRequest));
                        }
                    }

                    @Override
                    public void onLoginError()
                    {

                    }

                    @Override
                    public void onLoginCancelled()
                    {

                    }
                });
        }
    }

    /**
     * City searches ask for saved hotels by city id and name, and coordinate searches by latitude
     * and longitude. Any other mode throws IllegalArgumentException.
     */
    private static WishlistedHotelsRequest buildWishlistedHoteldRequest(
        HotelSearchRequest hotelSearchRequest)
    {
        switch (hotelSearchRequest.getSearchMode()) {
            case CITY_DATED:
            case CITY_DATED_BIASED:
                return new WishlistedHotelsRequest(hotelSearchRequest.getCityMId(),
                    hotelSearchRequest.getCityName());

            case LAT_LNG:
            case AROUND_STATION:
            case AROUND_AIRPORT:
                return new WishlistedHotelsRequest(
                    hotelSearchRequest.getLatitude(), hotelSearchRequest.getLongitude());

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Opens the filter screen over the whole activity content and puts it on the back stack so
     * Back closes it. It gets a clone, so edits don't touch the live filters until
     * onFilterApplied. An existing screen is reused and not added twice. The callback is set again
     * either way so results still reach this fragment.
     */
    private void showHotelFilterFragment()
    {
        Fragment fragment = getFragmentManager().findFragmentByTag(HotelResultFilterFragment.TAG2);
        if (fragment == null) {
            fragment = HotelResultFilterFragment.newInstance((HotelFilters) hotelFilters.clone());
            getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, HotelResultFilterFragment.TAG2)
                .addToBackStack(HotelResultFilterFragment.TAG2).commitAllowingStateLoss();
        }
        ((HotelResultFilterFragment) fragment).setCallback(this);
    }

    /**
     * Takes the returned filters as the live object, including any landmark change, then cancels a
     * pending page load, empties the list and searches again. The filter icon shows whether any
     * filter is active.
     */
    @Override
    public void onFilterApplied(HotelFilters hotelFilters)
    {
        loadMoreHandler.removeCallbacks(loadMore);
        this.hotelFilters = hotelFilters;
        landmark = hotelFilters.getLandmark();
        hotelListAdapter.setLandmark(hotelFilters.getLandmark());
        clearHotels();
        loadHotels();

        if (hotelFilters.isAnyFilterApplied()) {
            filterMenuItem.setIcon(R.drawable.hot_ic_hotel_filter_applied);
        } else {
            filterMenuItem.setIcon(R.drawable.hot_ic_hotel_filter);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Removing the pending page request before the view is torn down keeps loadMore from
        // touching views or a worker that no longer exist.
        loadMoreHandler.removeCallbacks(loadMore);
        super.onDestroyView();
    }

    private void clearHotels()
    {
        hotelList.clear();
        hotelListAdapter.notifyDataSetChanged();
    }

    public void setCallbacks(Callbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    /**
     * Adapter event for the save toggle. A logged-in user saves at once. Otherwise the save runs
     * after a successful login, followed by a reload of all saved hotels so that hotels saved
     * earlier are marked too.
     */
    @Override
    public void onHotelSaveOptionClicked(final Hotel hotel)
    {
        if (!IxiAuth.getInstance().isUserLoggedIn()) {
            IxiAuth.getInstance().login(getActivity(), getString(R.string.hot_login_to_save),
                new BaseLazyLoginFragment.Callbacks()
                {
                    @Override
                    public void onLoginSuccessFull()
                    {
                        saveHotel(hotel);
                        loadWishlistedHotels();
                    }

                    @Override
                    public void onLoginError()
                    {

                    }

                    @Override
                    public void onLoginCancelled()
                    {

                    }
                });
        } else {
            saveHotel(hotel);
        }
    }

    /**
     * Runs the save through the activity's loader manager, passing the hotel in the args bundle.
     * When the loader returns true, the matching list entry takes the hotel's wishlisted flag. The
     * adapter is refreshed in both outcomes.
     */
    private void saveHotel(final Hotel hotel) {
        LoaderManager.LoaderCallbacks<Boolean> wishlistHotelCallbackListener = new LoaderManager.LoaderCallbacks<Boolean>()
        {
            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle args)
            {
                return new WishlistHotelLoader(getActivity(), (Hotel) args.getSerializable(KEY_HOTEL));
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean data)
            {
                if (data) {
                    updateHotelList(hotel);
                }
                hotelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader)
            {

            }
        };

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL, hotel);
        getActivity().getSupportLoaderManager().restartLoader(ID_WISHLISTED_HOTEL_LOADER,
            bundle, wishlistHotelCallbackListener).forceLoad();
    }

    /**
     * Finds the first list entry whose id matches and copies only its wishlisted flag.
     * TextUtils.equals treats two null ids as equal.
     */
    private void updateHotelList(Hotel hotel) {
        for (int i = 0; i < hotelList.size(); i++) {
            Hotel oldHotel = hotelList.get(i);
            if (TextUtils.equals(hotel.getId(), oldHotel.getId())) {
                hotelList.get(i).setWishlisted(hotel.isWishlisted());
                break;
            }
        }
    }

    /**
     * Loads every saved hotel for this search's city or location and marks each one found in the
     * latest response's id map as wishlisted. It never unmarks anything, and it reads
     * hotelSearchResponse, which is set only once results have arrived.
     */
    private void loadWishlistedHotels()
    {
        LoaderManager.LoaderCallbacks<Result<WishlistedHotels>>
            wishlisHotelsLoaderCallbackListener = new LoaderManager.LoaderCallbacks<Result<WishlistedHotels>>()
        {
            @Override
            public Loader<Result<WishlistedHotels>> onCreateLoader(int id, Bundle args)
            {
                return new WishlistedHotelsFragment.WishlistedHotelsLoader(getActivity(),
                    buildWishlistedHoteldRequest(hotelSearchRequest));
            }

            @Override
            public void onLoadFinished(Loader<Result<WishlistedHotels>> loader,
                Result<WishlistedHotels> data)
            {
                if (data.isSuccess()) {
                    WishlistedHotels wishlistedHotels = data.getData();
                    List<String> wishlistedHotelIds = new ArrayList<>();
                    for (Hotel hotel : wishlistedHotels.getHotelList()) {
                        wishlistedHotelIds.add(hotel.getId());
                    }

                    Map<String, Hotel> hotelIdToHotelMap = hotelSearchResponse.getHotelIdToHotel();
                    for (String hotelId : wishlistedHotelIds) {
                        if (hotelIdToHotelMap.containsKey(hotelId)) {
                            hotelIdToHotelMap.get(hotelId).setWishlisted(true);
                        }
                    }

                    hotelListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoaderReset(Loader<Result<WishlistedHotels>> loader)
            {

            }
        };

        getLoaderManager().restartLoader(ID_ALL_WISHLISTED_HOTELS_LOADER, null,
            wishlisHotelsLoaderCallbackListener).forceLoad();
    }

    /**
     * Copies one hotel's wishlisted flag into the matching entry of the latest response's id map,
     * for example after it was changed on another screen, and then refreshes the list.
     */
    public void updateWishlistStatus(Hotel hotel)
    {
        Map<String, Hotel> hotelIdToHotelMap = hotelSearchResponse.getHotelIdToHotel();
        if (hotelIdToHotelMap.containsKey(hotel.getId())) {
            hotelIdToHotelMap.get(hotel.getId()).setWishlisted(hotel.isWishlisted());
        }
        hotelListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag on every listed hotel that is not currently wishlisted or whose id is not in
     * the given list. It never sets a flag to true, so a hotel keeps its mark only if it was
     * marked already and appears in the ids.
     */
    public void updateWishlistStatus(List<String> wishlistedHotelIds)
    {
        for (Hotel hotel : hotelList) {
            if (!hotel.isWishlisted() || !wishlistedHotelIds.contains(hotel.getId())) {
                hotel.setWishlisted(false);
            }
        }
        hotelListAdapter.notifyDataSetChanged();
    }
}
