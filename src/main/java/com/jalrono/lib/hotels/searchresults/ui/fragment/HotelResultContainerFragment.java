/*
 * Shows hotel search results and keeps them filtered, sorted and marked as saved. A headless
 * CitySearchWorkerFragment reports hotels back through its callbacks in a fixed order: partial
 * static batches first, then the full static set, then poll results, then polling completion. When
 * the full static set arrives, it is wrapped in a HotelFilterAndSortingWrapper, which holds the
 * active filters, search text and sort criteria. Every search, tab, filter and poll event replaces
 * or re-sorts filteredHotelsList and pushes it to HotelResultListFragment. The saved flags on
 * those same Hotel objects decide the saved-hotel menu icon. Local and global broadcasts keep
 * saved state in step after saves, unsaves, logins and logouts.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelEventsTracker;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.SavedHotels;
import com.jalrono.lib.hotels.common.fragment.AnimatedLoaderFragment;
import com.jalrono.lib.hotels.searchresults.HotelFilterAndSortingWrapper;
import com.jalrono.lib.hotels.searchresults.HotelFilters;
import com.jalrono.lib.hotels.searchresults.HotelSorting;
import com.jalrono.lib.hotels.searchresults.framework.fragment.CitySearchWorkerFragment;
import com.jalrono.lib.hotels.searchresults.framework.loader.AllSavedHotelsLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for the search view, the city search worker, the filter screen and
 * the result list, so most state changes arrive through the overridden callbacks below.
 */
public class HotelResultContainerFragment extends Fragment
        implements SearchView.OnQueryTextListener,
        CitySearchWorkerFragment.CitySearchCallbacks,
        HotelResultFilterFragment.Callbacks, HotelResultListFragment.Callbacks {

    /**
     * Sent synchronously through LocalBroadcastManager from onPollingComplete, after the progress
     * bar is hidden.
     */
    public static final String BROADCAST_POLLING_COMPLETE = "BROADCAST_POLLING_COMPLETE";
    /**
     * Sent from onPollResultsReceived with the providers of the last clicked hotel under
     * KEY_HOTEL_PROVIDERS and its XId under KEY_HOTEL_ID.
     */
    public static final String BROADCAST_HOTEL_PROVIDER = "BROADCAST_HOTEL_PROVIDER";
    public static final String KEY_HOTEL_PROVIDERS = "KEY_HOTEL_PROVIDERS";
    public static final String KEY_HOTEL_ID = "KEY_HOTEL_ID";
    public static final String TAG = HotelResultContainerFragment.class.getSimpleName();
    public static final String TAG2 = HotelResultContainerFragment.class.getCanonicalName();
    /**
     * Each id is also passed as the order argument to menu.add, so search is placed before saved
     * hotels.
     */
    public static final int MENU_ITEM_SEARCH = 2;
    public static final int MENU_ITEM_SAVED_HOTEL = 3;
    /**
     * Used with restartLoader, so every login or logout discards the previous saved-hotels result
     * and fetches again.
     */
    private static final int ID_ALL_SAVED_HOTELS_LOADER = 101;
    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";
    private MenuItem searchMenuItem;
    private MenuItem savedHotelMenuItem;
    /**
     * Stays false unless setSearchModificationPossible is called; while false, the no-results view
     * hides its detail text and labels its button "go back".
     */
    private boolean searchModificationPossible;
    private ResultCallbacks resultCallbacks;
    /**
     * Set only when a click reaches resultCallbacks; poll results then rebroadcast this hotel's
     * providers.
     */
    private Hotel currentLaunchedHotel;
    /**
     * The list currently on screen. Filtering replaces it with a new list, while tab sorting
     * reorders it in place. Saved flags are written onto its Hotel objects.
     */
    private List<Hotel> filteredHotelsList;
    private HotelSearchRequest hotelSearchRequest;
    /**
     * Starts as the first landmark the worker returns (null if none) and is replaced by the filter
     * landmark in onFilterApplied.
     */
    private Landmark referenceLandmark;
    private ProgressBar pbBottomHorizontalBar;
    private int accentColor;
    private FloatingActionButton fabFilter;
    private boolean pollingComplete;

    private HotelFilterAndSortingWrapper filterAndSortingWrapper;
    private HotelResultFilterFragment hotelResultFilterFragment;
    private HotelResultListFragment hotelResultListFragment;
    /**
     * Gates onPrepareOptionsMenu, so both menu items stay hidden until the full static set has
     * arrived.
     */
    private boolean allStaticHotelsReceived;
    /**
     * True when at least one hotel in filteredHotelsList is saved; it only chooses the icon of the
     * saved-hotel menu item.
     */
    private boolean hotelSaved;
    private AnimatedLoaderFragment animatedLoaderFragment;
    private LinearLayout llAnimatedLoader;
    private EditText etSearch;
    private RelativeLayout llTabsContainer;
    private View vDummyConsumeTouch;
    private TabLayout tlHotelSort;
    /**
     * The three tabs are created in initViews and compared with equals in the tab listener to
     * choose a sort criterion.
     */
    private TabLayout.Tab NEAR_TAB;
    private TabLayout.Tab CHEAP_TAB;
    private TabLayout.Tab POPULAR_TAB;
    /**
     * Listens for local ACTION_HOTEL_SAVED and ACTION_HOTEL_UNSAVED broadcasts; an intent without
     * the "KEY_HOTEL" extra is ignored.
     */
    private BroadcastReceiver savedHotelStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("KEY_HOTEL")) {
                Hotel hotel = (Hotel) intent.getExtras().getSerializable("KEY_HOTEL");
                updateHotelListAndMenuItem(hotel);
                // Redraws with referenceLandmark rather than the filter landmark, and without the
                // flag that sorting and filtering pass.
                hotelResultListFragment.updateView(filteredHotelsList, referenceLandmark, false);
            }
        }
    };
    /**
     * Runs after a login or logout. It marks every hotel whose XId is in the saved list as saved,
     * and every other hotel as not saved.
     */
    LoaderManager.LoaderCallbacks<Result<SavedHotels>> allSavedHotelsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Result<SavedHotels>>() {

        @Override
        public Loader<Result<SavedHotels>> onCreateLoader(int id, Bundle args) {
            // A new loader is built for each restartLoader call made by userLoginReceiver.
            return new AllSavedHotelsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Result<SavedHotels>> loader, Result<SavedHotels> data) {
            // A failed result leaves the flags and the menu icon untouched. A null or empty list
            // clears every saved flag.
            if (data.isSuccess()) {
                List<Integer> hotelXids = data.getValue().getHotelXidList();
                for (Hotel hotel : filteredHotelsList) {
                    hotel.setSaved(false);
                }
                // Reset here because setSavedStatusAndUpdateView only ever sets hotelSaved to
                // true.
                hotelSaved = false;
                setSavedStatusAndUpdateView(hotelXids != null ? hotelXids : new ArrayList<Integer>());
            }
        }

        @Override
        public void onLoaderReset(Loader<Result<SavedHotels>> loader) {

        }
    };
    /**
     * Registered on the activity for the login and logout actions. forceLoad starts the fetch at
     * once instead of waiting for the loader to start on its own.
     */
    private BroadcastReceiver userLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getLoaderManager().restartLoader(
                    ID_ALL_SAVED_HOTELS_LOADER,
                    null,
                    allSavedHotelsLoaderCallbacks).forceLoad();
        }
    };
    /**
     * From the second poll count on, it turns on the online-bookable filter. The list is not
     * refiltered here, so the flag takes effect on the next filterAndSort call. It needs
     * filterAndSortingWrapper to exist when a count above 1 arrives.
     */
    private BroadcastReceiver pollingCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra("pollCount", 0);
            if (count > 1) {
                filterAndSortingWrapper.getHotelFilters().setApplyOnlineBookableFilter(true);
            }
            String tag = TAG;
        }
    };

    /**
     * The request travels as a Serializable argument so that onCreate can read it back, including
     * after the fragment is recreated.
     */
    public static HotelResultContainerFragment newInstance(HotelSearchRequest hotelSearchRequest) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);

        HotelResultContainerFragment fragment = new HotelResultContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the theme's accent color into a color int; it colors the selected sort tab's
        // text.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
        // The host activity becomes the callbacks target if it implements ResultCallbacks; a later
        // setCallbacks call replaces it.
        if (getActivity() instanceof ResultCallbacks) {
            resultCallbacks = (ResultCallbacks) getActivity();
        }

        filteredHotelsList = new ArrayList<>();
        hotelSearchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_HOTEL_SEARCH_REQUEST);
        setHasOptionsMenu(true);

        // A saved state means the fragment is being recreated, so the search is tracked only on
        // first creation.
        if (savedInstanceState == null) {
            HotelEventsTracker.trackHotelSearch(getActivity(), hotelSearchRequest);
        }

        // Login and logout come as global broadcasts registered on the activity, while saved and
        // unsaved come through LocalBroadcastManager; onDestroy unregisters each kind the matching
        // way.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
        intentFilter.addAction("com.jalrono.lib.auth.ACTION_USER_LOGGED_OUT");
        getActivity().registerReceiver(userLoginReceiver, intentFilter);

        IntentFilter savedHotelIntentFilter = new IntentFilter();
        savedHotelIntentFilter.addAction("ACTION_HOTEL_UNSAVED");
        savedHotelIntentFilter.addAction("ACTION_HOTEL_SAVED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(savedHotelStatusReceiver, savedHotelIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_result_container, null);

        initViews(view);

        // Tagged so that both static-hotel callbacks can find the loader by tag and remove it once
        // results appear.
        animatedLoaderFragment = AnimatedLoaderFragment.newInstance(AnimatedLoaderFragment.Mode.HOTEL);
        getChildFragmentManager().beginTransaction()
                .add(R.id.ll_animated_loader, animatedLoaderFragment, AnimatedLoaderFragment.TAG).commit();

        // Typing before the full static set arrives does nothing, because the wrapper is still
        // null. Afterwards every change refilters the whole hotel set from getHotels(), not the
        // current list, so text removed from the field brings hotels back.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (filterAndSortingWrapper != null) {
                    filterAndSortingWrapper.getHotelFilters().setSearchText(s.toString());
                    filteredHotelsList = filterAndSortingWrapper.filterAndSort(filterAndSortingWrapper.getHotels());
                    hotelResultListFragment.updateView(filteredHotelsList, filterAndSortingWrapper.getHotelFilters().getLandmark(), false);
                }
            }
        });

        // Selected tabs turn the accent color and unselected ones dark gray. Each tab only changes
        // the sort criterion, then re-sorts the list already on screen, so filters and search text
        // stay in force.
        tlHotelSort.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(accentColor);

                if (POPULAR_TAB.equals(tab)) {
                    filterAndSortingWrapper.getHotelSorting().setSortCriteria(HotelSorting.Criteria.ORIGINAL);
                } else if (CHEAP_TAB.equals(tab)) {
                    filterAndSortingWrapper.getHotelSorting().setSortCriteria(HotelSorting.Criteria.PRICE_LOW_TO_HIGH);
                } else if (NEAR_TAB.equals(tab)) {
                    filterAndSortingWrapper.getHotelSorting().setSortCriteria(HotelSorting.Criteria.DISTANCE_LOW_TO_HIGH);
                    // The toast reads the landmark stored in the sorting object, which is why
                    // onAllStaticHotelsReceived stores it before selecting this tab. It is shown
                    // for 2750 ms.
                    SuperToast.create(getActivity(), "Showing distances from "
                            + filterAndSortingWrapper.getHotelSorting().getReferenceLandmark().getName(), 2750).show();
                }

                sortAndUpdateView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(ActivityCompat.getColor(getActivity(), R.color.cmp_gray_dark));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotelFilterFragment();
            }
        });
        return view;
    }

    /**
     * Looks up the views and builds the three sort tabs in a fixed order: Popular, Cheap, Near.
     */
    private void initViews(View view) {
        llTabsContainer = (RelativeLayout) view.findViewById(R.id.ll_tabs_container);
        llAnimatedLoader = (LinearLayout) view.findViewById(R.id.ll_animated_loader);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        vDummyConsumeTouch = view.findViewById(R.id.v_dummy_consume_touch);
        fabFilter = (FloatingActionButton) view.findViewById(R.id.fab_filter);
        tlHotelSort = (TabLayout) view.findViewById(R.id.tl_hotel_sort);
        POPULAR_TAB = tlHotelSort.newTab()
                .setText(R.string.popular)
                .setCustomView(R.layout.tab_hotel_sort);
        ((TextView) POPULAR_TAB.getCustomView().findViewById(android.R.id.text1))
                .setTextColor(accentColor);
        tlHotelSort.addTab(POPULAR_TAB);

        CHEAP_TAB = tlHotelSort.newTab()
                .setText(R.string.hot_filter_cheap)
                .setCustomView(R.layout.tab_hotel_sort);
        tlHotelSort.addTab(CHEAP_TAB);

        NEAR_TAB = tlHotelSort.newTab()
                .setText(R.string.hot_filter_near)
                .setCustomView(R.layout.tab_hotel_sort);
        tlHotelSort.addTab(NEAR_TAB);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The worker is added without a container, so it has no view; results reach this fragment
        // through the callbacks set on it.
        CitySearchWorkerFragment citySearchWorkerFragment = CitySearchWorkerFragment.newInstance(hotelSearchRequest);
        citySearchWorkerFragment.setCitySearchCallbacks(this);

        getChildFragmentManager().beginTransaction()
                .add(citySearchWorkerFragment, CitySearchWorkerFragment.TAG).commit();

        hotelResultListFragment = HotelResultListFragment.newInstance(hotelSearchRequest);
        hotelResultListFragment.setCallbacks(this);

        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_container_hotel_list_fragment, hotelResultListFragment).commit();

        // Looked up only here, after the view exists; showNoResultFound checks it for null because
        // it may run without it.
        pbBottomHorizontalBar = (ProgressBar) view.findViewById(R.id.pb_bottom_horizontal_bar);
    }

    /**
     * Scans the current list and stops at the first saved hotel. For flags false, true, false,
     * hotelSaved becomes false, then true, and the loop breaks. An empty list gives false. The
     * menu is then updated to match.
     */
    private void updateSavedHotelMenuItem() {
        if (!filteredHotelsList.isEmpty()) {
            for (Hotel hotel : filteredHotelsList) {
                if (hotel.isSaved()) {
                    hotelSaved = true;
                    break;
                } else {
                    hotelSaved = false;
                }
            }
        } else {
            hotelSaved = false;
        }

        updateMenuItems();
    }

    /**
     * Copies the saved flag onto the first hotel with the same XId. A hotel absent from
     * filteredHotelsList changes nothing in the list, but the menu icon is still recomputed.
     */
    private void updateHotelListAndMenuItem(Hotel hotel) {
        for (int i = 0; i < filteredHotelsList.size(); i++) {
            if (hotel.getXId() == filteredHotelsList.get(i).getXId()) {
                filteredHotelsList.get(i).setSaved(hotel.isSaved());
                break;
            }
        }
        updateSavedHotelMenuItem();
    }


    /**
     * Partial batches may arrive off the main thread, so the view work is posted to it, and a null
     * or empty batch is ignored. Each batch replaces the shown list with a copy of itself rather
     * than adding to it. The touch-consuming overlay stays visible until the full set arrives.
     */
    @Override
    public void onPartialStaticHotelsReceived(final List<Hotel> hotels, final List<Landmark> landmarks) {
        new StringBuilder("onPartialStaticHotelsReceived: ").append(hotels != null ? hotels.size() : 0);
        if (hotels != null && !hotels.isEmpty()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    etSearch.setVisibility(View.VISIBLE);
                    llTabsContainer.setVisibility(View.VISIBLE);
                    vDummyConsumeTouch.setVisibility(View.VISIBLE);

                    filteredHotelsList = new ArrayList<>(hotels);
                    referenceLandmark = landmarks != null && !landmarks.isEmpty() ? landmarks.get(0) : null;
                    hotelResultListFragment.updateView(filteredHotelsList, referenceLandmark, false);
                    llAnimatedLoader.setVisibility(View.GONE);
                    // Looked up by tag, not through the field. After the first removal the lookup
                    // returns null, so later batches skip the removal.
                    animatedLoaderFragment = (AnimatedLoaderFragment) getChildFragmentManager().findFragmentByTag(AnimatedLoaderFragment.TAG);
                    if (animatedLoaderFragment != null) {
                        getChildFragmentManager().beginTransaction().remove(animatedLoaderFragment).commit();
                    }
                }
            });
        }
    }

    /**
     * Unlike the partial callback, this one changes views directly, so it expects to be called on
     * the main thread.
     */
    @Override
    public void onAllStaticHotelsReceived(final List<Hotel> hotels, List<Landmark> landmarks) {
        llAnimatedLoader.setVisibility(View.GONE);
        animatedLoaderFragment = (AnimatedLoaderFragment) getChildFragmentManager().findFragmentByTag(AnimatedLoaderFragment.TAG);
        if (animatedLoaderFragment != null) {
            getChildFragmentManager().beginTransaction().remove(animatedLoaderFragment).commit();
        }

        // Either test ends in showNoResultFound for a null or empty list, even if partial batches
        // were shown before.
        if (hotels == null && filteredHotelsList.size() == 0) {
            showNoResultFound();
        } else {
            if (hotels != null && hotels.size() > 0) {
                new StringBuilder("Hotels Received: ").append(hotels.size());
                allStaticHotelsReceived = true;
                fabFilter.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.VISIBLE);
                // This is the only place the search field is enabled; after partial batches it is
                // visible but its enabled state is left as the layout set it.
                etSearch.setEnabled(true);
                llTabsContainer.setVisibility(View.VISIBLE);
                vDummyConsumeTouch.setVisibility(View.GONE);
                referenceLandmark = (landmarks != null && !landmarks.isEmpty()) ? landmarks.get(0) : null;

                // An around search starts sorted by distance on the Near tab; any other search
                // keeps the original order on the Popular tab. Selecting Near runs the tab
                // listener at once, so the landmark is set on the sorting object before select is
                // called.
                if (hotelSearchRequest.isAroundSearch()) {
                    filterAndSortingWrapper = new HotelFilterAndSortingWrapper(
                            hotels,
                            new HotelFilters(hotelSearchRequest, referenceLandmark),
                            HotelSorting.Criteria.DISTANCE_LOW_TO_HIGH);
                    filterAndSortingWrapper.getHotelSorting().setReferenceLandmark(referenceLandmark);
                    NEAR_TAB.select();
                } else {
                    filterAndSortingWrapper = new HotelFilterAndSortingWrapper(
                            hotels,
                            new HotelFilters(hotelSearchRequest, referenceLandmark),
                            HotelSorting.Criteria.ORIGINAL);
                    POPULAR_TAB.select();
                }
                filterAndSortingWrapper.getHotelFilters().setLandmarks(landmarks);
                filterAndSortingWrapper.getHotelSorting().setReferenceLandmark(referenceLandmark);

                // Filters and sorts the full static set, replacing whatever the partial batches or
                // the tab listener left on screen.
                filteredHotelsList = filterAndSortingWrapper.filterAndSort(hotels);
                hotelResultListFragment.updateView(filteredHotelsList, referenceLandmark, false);
                updateSavedHotelMenuItem();
                // Invalidating the menu makes onPrepareOptionsMenu run again; now that
                // allStaticHotelsReceived is true, it shows both items.
                getActivity().supportInvalidateOptionsMenu();
            } else {
                showNoResultFound();
            }
        }
    }

    /**
     * Without a view it does nothing except hide the progress bar. The modify button always
     * finishes the activity, even when it is labeled "go back".
     */
    private void showNoResultFound() {
        if (pbBottomHorizontalBar != null) {
            pbBottomHorizontalBar.setVisibility(View.GONE);
        }
        View containerView = getView();
        if (containerView != null) {
            Button btnModify = (Button) containerView.findViewById(R.id.btn_modify_search);
            btnModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            if (!searchModificationPossible) {
                containerView.findViewById(R.id.tv_detailtext).setVisibility(View.GONE);
                btnModify.setText(getString(R.string.go_back));
            }
            containerView.findViewById(R.id.container_no_result).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has created both items. It makes them visible, so any
     * call before the full static set arrives would show them early.
     */
    private void updateMenuItems() {
        if (searchMenuItem != null && savedHotelMenuItem != null) {
            searchMenuItem.setVisible(true);
            savedHotelMenuItem.setVisible(true);
            if (hotelSaved) {
                savedHotelMenuItem.setIcon(R.drawable.hot_ic_wishlist_red);
            } else {
                savedHotelMenuItem.setIcon(R.drawable.hot_ic_unsaved_hotel);
            }
        }
    }

    /**
     * A null poll result is ignored. The provider broadcast is sent synchronously, so local
     * receivers handle it before this method refilters the new poll list with the current filters
     * and search text.
     */
    @Override
    public void onPollResultsReceived(List<Hotel> hotels) {
        if (hotels != null) {
            if (currentLaunchedHotel != null && currentLaunchedHotel.getProviders() != null) {
                Intent intent = new Intent(BROADCAST_HOTEL_PROVIDER);
                intent.putExtra(KEY_HOTEL_PROVIDERS,
                        (Serializable) currentLaunchedHotel.getProviders());
                intent.putExtra(KEY_HOTEL_ID, currentLaunchedHotel.getXId());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
            }

            filteredHotelsList = filterAndSortingWrapper.filterAndSort(hotels);
            hotelResultListFragment.updateView(filteredHotelsList, referenceLandmark, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pollingCountReceiver,
                new IntentFilter("BROADCAST_POLLING_COUNT"));
    }

    /**
     * Expects filterAndSortingWrapper to exist. The price filter is initialized from the full
     * hotel set only once polling ends. An open filter screen, found by TAG2 in the parent
     * fragment manager, then gets its price filter enabled.
     */
    @Override
    public void onPollingComplete() {
        pollingComplete = true;
        pbBottomHorizontalBar.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(new Intent(BROADCAST_POLLING_COMPLETE));

        if (!filterAndSortingWrapper.getHotels().isEmpty()) {
            HotelFilters hotelFilters = filterAndSortingWrapper.getHotelFilters();
            hotelFilters.initPriceFilter(filterAndSortingWrapper.getHotels());

            HotelResultFilterFragment hotelResultFilterFragment = (HotelResultFilterFragment) getFragmentManager().findFragmentByTag(HotelResultFilterFragment.TAG2);
            if (hotelResultFilterFragment != null) {
                hotelResultFilterFragment.enablePriceFilter(hotelFilters);
            }
        }
    }

    /**
     * Unregisters all three receivers, each the same way it was registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollingCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(savedHotelStatusReceiver);
        getActivity().unregisterReceiver(userLoginReceiver);
    }

    /**
     * Items stay hidden, as onCreateOptionsMenu left them, until the full static set has arrived.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (allStaticHotelsReceived) {
            updateMenuItems();
        }
    }

    /**
     * Both items are created hidden, with the unsaved icon; updateMenuItems shows them and picks
     * the icon later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchMenuItem = menu.add(0, MENU_ITEM_SEARCH, MENU_ITEM_SEARCH, getString(R.string.search));
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchMenuItem.setIcon(R.drawable.hot_ic_hotel_search);

        savedHotelMenuItem = menu.add(0, MENU_ITEM_SAVED_HOTEL, MENU_ITEM_SAVED_HOTEL, getString(R.string.saved_hotel));
        savedHotelMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        savedHotelMenuItem.setIcon(R.drawable.hot_ic_unsaved_hotel);

        searchMenuItem.setVisible(false);
        savedHotelMenuItem.setVisible(false);
    }

    /**
     * Search forces the soft keyboard open and stacks a SearchFragment. Both cases fall through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_SEARCH:
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInputFromWindow(etSearch.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                item.setChecked(true);
                showSearchFragment();
                break;

            case MENU_ITEM_SAVED_HOTEL:
                // A logged-in user gets the saved hotels from the current filtered list, plus the
                // reference landmark's coordinates (null without a landmark or its coordinates).
                // Otherwise the login screen is shown with callbacks that do nothing. After a
                // login, the saved state is refreshed through userLoginReceiver.
                if (IxiAuth.getInstance().isLoggedIn()) {
                    if (resultCallbacks != null) {
                        List<Hotel> savedHotels = new ArrayList<>();
                        for (Hotel hotel : filteredHotelsList) {
                            if (hotel.isSaved()) {
                                savedHotels.add(hotel);
                            }
                        }
                        resultCallbacks.onSavedHotelStatusClicked(savedHotels,
                                referenceLandmark != null ? referenceLandmark.getLatitude() : null,
                                referenceLandmark != null ? referenceLandmark.getLongitude() : null,
                                hotelSearchRequest.getCityName());
                    }
                } else {
                    IxiAuth.getInstance().showLoginFragment(getActivity(),
                            getString(R.string.hot_login_to_see_saved_hotels),
                            new BaseLazyLoginFragment.Callbacks() {
                                @Override
                                public void onLoginSuccessFull() {}

                                @Override
                                public void onLoginError() {}

                                @Override
                                public void onLoginCancelled() {}
                            });
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks every hotel whose XId equals one of the ids, with no break, so duplicates in the list
     * are all marked. For ids [7] and list XIds [3, 7], only the second hotel is flagged and
     * hotelSaved becomes true. It never clears flags; the loader callback does that first.
     */
    private void setSavedStatusAndUpdateView(List<Integer> hotelXids) {
        for (Integer id : hotelXids) {
            for (int i = 0; i < filteredHotelsList.size(); i++) {
                if (id.equals(filteredHotelsList.get(i).getXId())) {
                    filteredHotelsList.get(i).setSaved(true);
                    this.hotelSaved = true;
                }
            }
        }
        updateMenuItems();
        hotelResultListFragment.updateView(filteredHotelsList, referenceLandmark, false);
    }

    /**
     * Reuses a filter screen that is already in the parent fragment manager under TAG2. Otherwise
     * it creates one from a clone of the current filters rather than the live object, and stacks
     * it over android.R.id.content. The callback is set again on either instance.
     */
    private void showHotelFilterFragment() {
        hotelResultFilterFragment = (HotelResultFilterFragment) getFragmentManager().findFragmentByTag(HotelResultFilterFragment.TAG2);
        if (hotelResultFilterFragment == null) {
            hotelResultFilterFragment = HotelResultFilterFragment.newInstance((HotelFilters) filterAndSortingWrapper.getHotelFilters().clone());
            getFragmentManager().beginTransaction().add(android.R.id.content,
                    hotelResultFilterFragment, HotelResultFilterFragment.TAG2)
                    .addToBackStack(HotelResultFilterFragment.TAG2)
                    .commit();
        }
        hotelResultFilterFragment.setCallback(this);
    }

    /**
     * Sorts the shown list in place with the current criterion, keeping filters and search text as
     * they are.
     */
    private void sortAndUpdateView() {
        filterAndSortingWrapper.sort(filteredHotelsList);
        hotelResultListFragment.updateView(filteredHotelsList, referenceLandmark, true);
    }

    /**
     * The applied filters become the wrapper's active filters, and their landmark becomes the
     * reference for both sorting and the list. The filter button icon shows whether any filter is
     * active. An empty result switches to the no-filter-results view; otherwise the list, tabs and
     * filter button are shown again.
     */
    @Override
    public void onFilterApplied(final HotelFilters hotelFilters) {
        filterAndSortingWrapper.setHotelFilters(hotelFilters);
        referenceLandmark = filterAndSortingWrapper.getHotelFilters().getLandmark();
        filterAndSortingWrapper.getHotelSorting().setReferenceLandmark(referenceLandmark);
        filteredHotelsList = filterAndSortingWrapper.filterAndSort();

        new StringBuilder("Filtered hotel list size ").append(filteredHotelsList.size());

        hotelResultListFragment.updateView(filteredHotelsList, referenceLandmark, true);
        if (filterAndSortingWrapper.getHotelFilters().isAnyFilterApplied()) {
            fabFilter.setImageResource(R.drawable.hot_ic_hotel_filter_applied);
        } else {
            fabFilter.setImageResource(R.drawable.hot_ic_hotel_filter);
        }
        updateSavedHotelMenuItem();

        if (filteredHotelsList.size() == 0) {
            showNoResultsFilterView();
        } else {
            View view = getView();
            view.findViewById(R.id.fl_container_hotel_list_fragment).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container_no_filter).setVisibility(View.GONE);
            llTabsContainer.setVisibility(View.VISIBLE);
            fabFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list, search field, tabs and filter button, leaving the reset button as the way
     * back to the filter screen.
     */
    private void showNoResultsFilterView() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.fl_container_hotel_list_fragment).setVisibility(View.GONE);
            view.findViewById(R.id.container_no_filter).setVisibility(View.VISIBLE);

            etSearch.setVisibility(View.GONE);
            llTabsContainer.setVisibility(View.GONE);
            fabFilter.setVisibility(View.GONE);

            view.findViewById(R.id.btn_reset_filters)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showHotelFilterFragment();
                        }
                    });
        }
    }

    /**
     * Returns false, leaving the search view's default handling, until the wrapper exists. After
     * that, a submit refilters the full hotel set like the text watcher.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (filterAndSortingWrapper != null) {
            filterAndSortingWrapper.getHotelFilters().setSearchText(query);
            filteredHotelsList = filterAndSortingWrapper.filterAndSort(filterAndSortingWrapper.getHotels());
            hotelResultListFragment.updateView(filteredHotelsList, filterAndSortingWrapper.getHotelFilters().getLandmark(), false);
            return true;
        }
        return false;
    }

    /**
     * Returning false leaves typing to the search view's default behavior; filtering happens in
     * onQueryTextSubmit, the text watcher and SearchFragment.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * The hotel is remembered only if callbacks exist. The tracking calls run either way, using
     * the host activity's class name as the category.
     */
    @Override
    public void onHotelClicked(Hotel hotel) {
        if (resultCallbacks != null) {
            currentLaunchedHotel = hotel;
            resultCallbacks.onHotelClicked(hotel, hotelSearchRequest, referenceLandmark, pollingComplete);
        }
        JalronoTracker.getInstance().sendCustomDimension(getActivity(), 6, hotel.toString());
        JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_hotel");
    }

    /**
     * Same as onHotelClicked, but the callback gets neither the landmark nor the polling state.
     */
    @Override
    public void onSponsoredHotelClicked(Hotel hotel) {
        if (resultCallbacks != null) {
            currentLaunchedHotel = hotel;
            resultCallbacks.onSponsoredHotelClicked(hotel, hotelSearchRequest);
        }
        JalronoTracker.getInstance().sendCustomDimension(getActivity(), 6, hotel.toString());
        JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_hotel");
    }

    /**
     * Called from the result list; it updates the same flags and menu icon as the local
     * saved-hotel broadcast.
     */
    @Override
    public void onSaveHotelStatusChanged(Hotel hotel) {
        updateHotelListAndMenuItem(hotel);
    }

    public void setSearchModificationPossible(boolean searchModificationPossible) {
        this.searchModificationPossible = searchModificationPossible;
    }

    public void setCallbacks(ResultCallbacks resultCallbacks) {
        this.resultCallbacks = resultCallbacks;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each tap adds a new SearchFragment over android.R.id.content on the back stack. Its query
     * changes refilter the full hotel set the same way the text watcher does, and do nothing
     * before the wrapper exists.
     */
    private void showSearchFragment() {
        final SearchFragment searchFragment = SearchFragment.newInstance(getString(R.string.search));
        searchFragment.setOnQueryListener(
                new SearchFragment.SearchQueryListener() {
                    @Override
                    public void onQueryChange(String query) {
                        if (filterAndSortingWrapper != null) {
                            filterAndSortingWrapper.getHotelFilters().setSearchText(query.toString());
                            filteredHotelsList = filterAndSortingWrapper.filterAndSort(filterAndSortingWrapper.getHotels());
                            hotelResultListFragment.updateView(
                                    filteredHotelsList,
                                    filterAndSortingWrapper.getHotelFilters().getLandmark(),
                                    false);
                        }
                    }
                });

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.cmp_activity_slide_in_left, R.anim.cmp_activity_slide_in_left)
                .add(android.R.id.content, searchFragment)
                .addToBackStack(SearchFragment.TAG2)
                .commit();
    }

    /**
     * Implemented by the host activity or supplied through setCallbacks. The latitude and
     * longitude are null when no reference landmark is set.
     */
    public interface ResultCallbacks {
        void onSavedHotelStatusClicked(List<Hotel> filteredHotelsList, Double latitude, Double longitude, String queriedCityName);

        void onHotelClicked(Hotel currentLaunchedHotel, HotelSearchRequest hotelSearchRequest, Landmark referenceLandmark, boolean pollingComplete);

        void onSponsoredHotelClicked(Hotel hotel, HotelSearchRequest hotelSearchRequest);
    }
}
