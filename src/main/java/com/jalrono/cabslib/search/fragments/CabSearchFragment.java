/*
 * Runs the cab search screen. On view creation it reads any cached booking. From there it hands
 * that booking to the host, searches with the request it was given, or asks for fine location
 * permission, locates the device, reverse-geocodes it and uses the address as pickup. A search
 * resets the result lists, refreshes the list and map, and adds a fresh headless polling fragment
 * whose ResultsListener callbacks bring results back. Pickup and drop choices come from the
 * PickDropFragment child, and a drop starts a headless fare estimate fragment. The mutable
 * searchRequest, cabResults and fareResults are shared by most methods, and the host hears of
 * selections, providers and bookings through Callbacks.
 */
package com.jalrono.cabslib.search.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.booking.loader.BookingCacheLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.cabslib.common.helpers.SpacingItemDecoration;
import com.jalrono.cabslib.login.provider.DatabaseHelper;
import com.jalrono.cabslib.search.LocationFinder;
import com.jalrono.cabslib.search.adapter.CabResultsAdapter;
import com.jalrono.cabslib.search.models.BookingAddresses;
import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.cabslib.search.models.SavedSearchPlaces;
import com.jalrono.cabslib.search.task.ReverseGeocodeLoader;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each child created here gets this instance through setListener, so the map, polling, fare
 * estimate and address children all report back into the same shared state.
 */
public class CabSearchFragment extends Fragment
        implements FareEstimateFragment.FareEstimateListener, PickupMapFragment.PickupListener,
        CabPollingFragment.ResultsListener, PickDropFragment.PickDropListener {

    public static final String TAG = CabSearchFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = CabSearchFragment.class.getCanonicalName();
    private FrameLayout addressContainer;
    private FrameLayout mapContainer;

    /**
     * Read from the arguments, or built in setPickupPlace when absent. After that it is changed in
     * place for pickup and drop, and the same object is handed to the adapter, map and polling
     * fragments.
     */
    private CabSearchRequest searchRequest;
    /**
     * Set to a new empty list at the start of each search. After that it holds the first list
     * given to onSortedResults.
     */
    private List<CabResult> cabResults;
    /**
     * Set to a new empty list at each search, then to the second list of onSortedResults or the
     * list of onResultsUpdated. This is the list the adapter shows.
     */
    private List<CabResult> fareResults;
    /**
     * Set to false at each search and passed on to the map fragment as its loading flag.
     */
    private boolean isLoading;
    private RecyclerView recyclerView;
    private CabResultsAdapter resultsAdapter;
    /**
     * Set once setupResultList has run, so later searches only push new data into the existing
     * adapter.
     */
    private boolean adapterInitialized;
    private View animationLayout;
    private LinearLayout mapAndResultContainer;
    private Callbacks listener;
    private ProgressBar progressBar;
    private ImageView noCabsImage;

    private LinearLayout noLocationLayout;
    private TextView locationText;
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            // Dexter may answer after the activity has gone. The lookup runs only while it is
            // alive.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            fetchCurrentLocation();
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // On denial the loading animation is hidden and a snackbar offers the app details
            // settings screen, where the permission can be granted by hand.
            animationLayout.setVisibility(View.GONE);
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Please grant us location permission to use this feature.", Snackbar.LENGTH_LONG)
                    .setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(),
                                    null));
                            // The settings screen is started in its own task, outside this
                            // activity's stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The request goes on without showing a rationale first.
            token.continuePermissionRequest();
        }
    };

    /**
     * Reverse-geocodes a device position into a pickup place under loader id 1, which is started
     * by loadPlacesForLocation.
     */
    LoaderManager.LoaderCallbacks<PlacesEntity> placesLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<PlacesEntity>() {
        @Override
        public void onLoadFinished(Loader<PlacesEntity> loader, PlacesEntity data) {
            handlePlaces(loader, data);
        }

        @Override
        public Loader<PlacesEntity> onCreateLoader(int id, Bundle args) {
            // These keys must match the ones put into the bundle by loadPlacesForLocation.
            return new ReverseGeocodeLoader(getActivity(),
                    args.getDouble("KEY_LATITUDE"),
                    args.getDouble("KEY_LONGITUDE"));
        }

        @Override
        public void onLoaderReset(Loader<PlacesEntity> loader) {
        }

        public void handlePlaces(Loader<PlacesEntity> loader, PlacesEntity places) {
            // A null result shows the no-location state. A place with an empty address is dropped
            // without any change on screen.
            if (places == null) {
                showNoLocation();
            } else if (StringUtils.isNotEmpty(places.getAddress())) {
                setPickupPlace(places);
                // The id is the address text's hash as a string, so the same address always maps
                // to the same saved row. Picking it twice leaves one entry with a newer date.
                places.setPlaceId(String.valueOf(places.getAddress().hashCode()));
                SavedSearchPlaces savedSearchPlaces = SavedSearchPlaces.build(places, new Date(), false, places.getIcon(), places.getType());
                try {
                    Dao<SavedSearchPlaces, String> dao = DatabaseHelper.getInstance(getActivity()).getSavedSearchPlacesDao();
                    DeleteBuilder<SavedSearchPlaces, String> deleteBuilder = dao.deleteBuilder();
                    // Deleting any row with that id and then calling createOrUpdate keeps one
                    // record per address. A SQLException is only printed, and by then pickup and
                    // search have already started.
                    deleteBuilder.where().eq("id", savedSearchPlaces.getPlaceId());
                    dao.delete(deleteBuilder.prepare());
                    dao.createOrUpdate(savedSearchPlaces);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Runs first on each new view under loader id 5 and decides how the screen starts.
     */
    private LoaderManager.LoaderCallbacks<Booking> bookingLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Booking>() {
        @Override
        public void onLoadFinished(Loader<Booking> loader, Booking data) {
            handleBooking(loader, data);
        }

        @Override
        public Loader<Booking> onCreateLoader(int id, Bundle args) {
            return new BookingCacheLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<Booking> loader) {
        }

        public void handleBooking(Loader<Booking> loader, Booking booking) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // An ongoing booking wins only if a host listener is present. Otherwise a request that
            // carries an address is searched directly, and with neither the location flow starts.
            if (booking != null && listener != null) {
                listener.onOngoingBooking(booking);
            } else if (searchRequest != null && StringUtils.isNotEmpty(
                    searchRequest.getAddress())) {
                search(searchRequest);
            } else {
                requestLocationPermission();
            }
        }
    };


    /**
     * The request may be null. In that case setPickupPlace builds one once a pickup is known.
     */
    public static CabSearchFragment newInstance(CabSearchRequest request) {

        CabSearchFragment searchResultFragment = new CabSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_SEARCH_REQUEST", request);
        searchResultFragment.setArguments(bundle);
        return searchResultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance. A fragment created without them would fail here on
        // the null bundle.
        searchRequest = (CabSearchRequest) getArguments().getSerializable("KEY_SEARCH_REQUEST");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CabsLibResources.layout.cab_fragment_search_result, null, false);
        initViews(view);
        // The host must be a BaseAppCompatActivity. The action bar is hidden while searching and
        // shown again by onSortedResults or onFinished.
        BaseAppCompatActivity baseAppCompatActivity = ((BaseAppCompatActivity) getActivity());
        if (baseAppCompatActivity.getSupportActionBar() != null) {
            baseAppCompatActivity.getSupportActionBar().hide();
        }
        // An address child already in the child manager, such as one restored with saved state, is
        // removed. showPickupAddressFragment later adds a fresh one wired to this listener.
        PickDropFragment pickDropFragment = (PickDropFragment) getChildFragmentManager().findFragmentByTag(PickDropFragment.CANONICAL_NAME);
        if (pickDropFragment != null) {
            getChildFragmentManager().beginTransaction().remove(pickDropFragment).commit();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements Callbacks. Every call on it is guarded
        // against null.
        if (context instanceof Callbacks) {
            listener = (Callbacks) context;
        }
    }

    /**
     * Caches the views used across the fragment. Each id must exist in the inflated layout, or
     * later calls on these fields would fail.
     */
    private void initViews(View view) {
        addressContainer = (FrameLayout) view.findViewById(CabsLibResources.id.fl_search_address_container);
        mapContainer = (FrameLayout) view.findViewById(CabsLibResources.id.fl_map_container);
        recyclerView = (RecyclerView) view.findViewById(CabsLibResources.id.recycler_view);
        animationLayout = view.findViewById(CabsLibResources.id.layout_animation);
        mapAndResultContainer = (LinearLayout) view.findViewById(CabsLibResources.id.ll_map_and_result_container);
        progressBar = (ProgressBar) view.findViewById(CabsLibResources.id.progressBar1);
        noCabsImage = (ImageView) view.findViewById(CabsLibResources.id.iv_no_cabs);
        noLocationLayout = (LinearLayout) view.findViewById(CabsLibResources.id.ll_no_location);
        locationText = (TextView) view.findViewById(CabsLibResources.id.tv_search_location);
        locationText.setTypeface(FontUtils.getTypeface());
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void requestLocationPermission() {
        // Dexter runs one permission request at a time. A pending one is reattached to this
        // listener instead of being started again.
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestIfPossible(permissionListener);
        } else {
            Dexter.checkPermission(permissionListener, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * May be called from location or loader callbacks, so the view changes are posted to the UI
     * thread.
     */
    public void showNoLocation() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-location panel shows only when no results are on screen yet. Existing
                // results stay visible with the panel hidden.
                if (cabResults == null || cabResults.size() == 0) {
                    noLocationLayout.setVisibility(View.VISIBLE);
                    animationLayout.setVisibility(View.GONE);
                } else {
                    noLocationLayout.setVisibility(View.GONE);
                }
            }
        });
        // The address child is added either way so a pickup can be typed in. This call runs on the
        // calling thread, not inside the posted runnable.
        showPickupAddressFragment();
    }

    /**
     * Each of the four LocationFinder outcomes ends in either a geocode of the found position or
     * the no-location state.
     */
    public void fetchCurrentLocation() {
        LocationFinder finder = LocationFinder.getInstance(getActivity());
        finder.findLocation(new LocationFinder.Callback() {
            @Override
            public void onLocationFound(Location location) {
                if (location == null) {
                    showNoLocation();
                } else {
                    loadPlacesForLocation(location);
                }
            }

            @Override
            public void onLocationUnavailable() {
                showNoLocation();
            }

            @Override
            public void onLocationError() {
                showNoLocation();
            }

            @Override
            public void onResolutionRequired(Status status) {
                try {
                    // Opens the system dialog to turn on location under request code 100. If the
                    // dialog cannot be sent, nothing further happens and the screen stays as it
                    // is.
                    status.startResolutionForResult(getActivity(), 100);

                } catch (IntentSender.SendIntentException e) {
                    //Ignore
                }
            }
        });
    }

    private void loadPlacesForLocation(Location location) {

        Bundle args = new Bundle();
        args.putDouble("KEY_LATITUDE", location.getLatitude());
        args.putDouble("KEY_LONGITUDE", location.getLongitude());
        // restartLoader with the fixed id 1 replaces any earlier geocode with this position, and
        // forceLoad makes it load right away.
        getLoaderManager().restartLoader(1, args, placesLoaderCallbacks).forceLoad();

    }

    /**
     * Builds the adapter from the current fareResults and wires result clicks.
     */
    private void setupResultList() {
        List<CabResult> cabResults = applyFilter(fareResults, false);
        recyclerView.setHasFixedSize(true);
        resultsAdapter = new CabResultsAdapter(getActivity(), cabResults, searchRequest);
        resultsAdapter.setOnResultClickListener(new CabResultsAdapter.OnResultClickListener() {
            @Override
            public void onResultClick(CabResult cabResult) {
                // A result that needs a destination, while no drop is set, opens drop search in
                // the address child with that result attached. onPlaceSelected then finishes the
                // selection once a drop is picked.
                if (cabResult.isDestinationRequired() && StringUtils.isEmpty(
                        searchRequest.getDestinationAddress())) {
                    PickDropFragment pickDropFragment =
                            (PickDropFragment) getChildFragmentManager().findFragmentByTag(
                                    PickDropFragment.CANONICAL_NAME);
                    if (pickDropFragment != null) {
                        pickDropFragment.showPlacesSearch(PlacesAutoCompleterFragment.Mode.DROP_LOCATION, cabResult);
                    }
                } else if (listener != null) {
                    listener.onCabSelected(searchRequest, cabResult);
                }
            }
        });
        recyclerView.setAdapter(resultsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(getActivity(), 0, 0, 0, 1,
                        CabsLibResources.color.dark_text_color));
        // From here on, search refreshes this adapter instead of building a new one.
        adapterInitialized = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The booking check is restarted each time the view is created, so a cached booking is
        // seen again after recreation.
        getLoaderManager().restartLoader(5, null,
                bookingLoaderCallbacks).forceLoad();
    }

    private void showPickupAddressFragment() {
        PickDropFragment pickDropFragment =
                (PickDropFragment) getChildFragmentManager().findFragmentByTag(PickDropFragment.CANONICAL_NAME);
        // Looking up by tag first keeps a single address child. Its addresses come from the
        // current request when there is one.
        if (pickDropFragment == null) {
            if (searchRequest != null) {
                pickDropFragment = PickDropFragment.newInstance(
                        BookingAddresses.fromSearchRequest(searchRequest));
            } else {
                pickDropFragment = PickDropFragment.newInstance(null);
            }
            pickDropFragment.setListener(this);
            getChildFragmentManager().beginTransaction().add(CabsLibResources.id.fl_search_address_container,
                    pickDropFragment,
                    PickDropFragment.CANONICAL_NAME).commit();
        }
    }

    /**
     * The map lives in the parent fragment manager, unlike the address child, and is added only
     * once. Later searches just pass it the new request.
     */
    private void showMapFragment() {
        PickupMapFragment pickupMapFragment =
                (PickupMapFragment) getFragmentManager().findFragmentByTag(
                        PickupMapFragment.CLASS_NAME);
        if (pickupMapFragment == null) {
            pickupMapFragment = PickupMapFragment.newInstance(searchRequest,
                    applyFilter(cabResults, false), applyFilter(fareResults, false), isLoading, null);
            pickupMapFragment.setListener(this);
            getFragmentManager().beginTransaction().add(CabsLibResources.id.fl_map_container,
                    pickupMapFragment,
                    PickupMapFragment.CLASS_NAME)
                    .commit();
            mapContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the address child, then writes the place into the request with ProductType.INTRACITY
     * when a new one is built, and searches from that pickup.
     */
    private void setPickupPlace(PlacesEntity place) {
        PickDropFragment pickDropFragment =
                (PickDropFragment) getChildFragmentManager().findFragmentByTag(PickDropFragment.CANONICAL_NAME);
        if (pickDropFragment != null) {
            pickDropFragment.setPickUpAddress(place);
        }
        if (searchRequest == null) {
            searchRequest = new CabSearchRequest(place.getLatitude(), place.getLongitude(),
                    place.getAddress(), ProductType.INTRACITY);
        } else {
            searchRequest.setLatitude(place.getLatitude());
            searchRequest.setLongitude(place.getLongitude());
            searchRequest.setAddress(place.getAddress());
        }
        search(searchRequest);

    }

    private void search(CabSearchRequest cabSearchRequest) {
        if (getActivity() == null) {
            return;
        }
        // Without a connection only a toast shows, and the previous results, polling and map stay
        // as they were.
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
            return;
        }
        // Clearing both lists before polling starts means any stale results are gone before new
        // ones arrive.
        isLoading = false;
        cabResults = new ArrayList<CabResult>();
        fareResults = new ArrayList<CabResult>();
        // The adapter is built the first time, or again if the recycler lost it. Otherwise the now
        // empty list is pushed so old rows disappear.
        if (!adapterInitialized || recyclerView.getAdapter() == null) {
            setupResultList();
        } else {
            updateAdapter(fareResults, cabSearchRequest);
        }
        showMapFragment();
        noCabsImage.setVisibility(View.GONE);
        noLocationLayout.setVisibility(View.GONE);
        CabPollingFragment oldCabPollingFragment =
                (CabPollingFragment) getFragmentManager().findFragmentByTag(
                        CabPollingFragment.CLASS_NAME);
        // Removing the old polling fragment keeps a single poller running. The new one is
        // headless, added without a container.
        if (oldCabPollingFragment != null) {
            getFragmentManager().beginTransaction().remove(oldCabPollingFragment).commit();
        }
        //If distance between pick and drop is greater 60 km,
        //then drop needs to be reset
        double distance = CabUtils.distanceMeters(cabSearchRequest.getLatitude(),
                cabSearchRequest.getLongitude(),
                cabSearchRequest.getDestinationLatitude(),
                cabSearchRequest.getDestinationLongitude());
        // The limit is 60 * 1000 = 60000 metres. For example, a drop 75 km away gives 75000 >
        // 60000, so the drop is cleared before polling starts.
        if (distance > 60 * 1000) {
            resetDropLocation();
        }
        CabPollingFragment cabPollingFragment = CabPollingFragment.newInstance(cabSearchRequest);
        cabPollingFragment.setListener(this);
        getFragmentManager().beginTransaction().add(cabPollingFragment,
                CabPollingFragment.CLASS_NAME).commit();
        PickupMapFragment pickupMapFragment =
                (PickupMapFragment) getFragmentManager().findFragmentByTag(
                        PickupMapFragment.CLASS_NAME);
        // A map created earlier gets the new request here, while a map created by showMapFragment
        // above received it at creation.
        if (pickupMapFragment != null) {
            pickupMapFragment.setSearchRequest(cabSearchRequest);
        }
        progressBar.setVisibility(View.VISIBLE);
        // Tracking failures are caught so they cannot break a search that has already started.
        try {
            JalronoTracker.getInstance().trackEvent(getActivity(), getClass().getSimpleName(), "cab_search");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running fare estimate fragment with a headless one built from the current
     * fareResults. This happens only when a drop address is set, and the progress bar stays until
     * onSearchComplete or onDropCleared hides it.
     */
    private void showDropAddressFragment() {

        FareEstimateFragment previousFragment = (FareEstimateFragment) getFragmentManager().findFragmentByTag(
                FareEstimateFragment.CLASS_NAME);
        if (previousFragment != null) {
            getFragmentManager().beginTransaction().remove(previousFragment).commit();
        }
        if (StringUtils.isNotEmpty(searchRequest.getDestinationAddress())) {
            progressBar.setVisibility(View.VISIBLE);
            FareEstimateFragment fareEstimateFragment = FareEstimateFragment.newInstance(fareResults, searchRequest);
            fareEstimateFragment.setListener(this);
            getFragmentManager().beginTransaction().add(fareEstimateFragment, FareEstimateFragment.CLASS_NAME).commit();
        }
    }

    /**
     * Returns the list it is given, null included, so every call site passes results through as
     * they are. canReset has no effect.
     */
    private List<CabResult> applyFilter(List<CabResult> cabResults, boolean canReset) {

        return cabResults;
    }

    /**
     * The second list goes to the adapter and the first to the map. The map's empty flag comes
     * from the first list, so a null or empty first list marks it as empty.
     */
    private void updateResults(List<CabResult> results, List<CabResult> cabResults) {
        List<CabResult> filteredFareResults = applyFilter(cabResults, false);
        List<CabResult> filteredResults = applyFilter(results, false);
        updateAdapter(filteredFareResults, searchRequest);
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(PickupMapFragment.CLASS_NAME) != null) {
            PickupMapFragment pickupMapFragment =
                    (PickupMapFragment) getFragmentManager().findFragmentByTag(
                            PickupMapFragment.CLASS_NAME);
            boolean isEmpty = results == null || results.isEmpty();
            pickupMapFragment.updateResults(filteredResults, applyFilter(cabResults, false), searchRequest, isLoading, false, null, isEmpty);
        }
    }

    private void updateAdapter(List<CabResult> filteredFareResults,
                               CabSearchRequest cabSearchRequest) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        // Each row is taken as 70 dp. With more than four results the list is capped at four rows,
        // 4 × 70 = 280 dp, while four or fewer leave the layout params as they were. The list
        // passed in must not be null.
        int height = AppUtils.dpToPx(getActivity(), 70);
        if (filteredFareResults.size() > 4) {
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height * 4));
        }
        ((CabResultsAdapter) recyclerView.getAdapter())
                .setResults(filteredFareResults, cabSearchRequest);

    }

    /**
     * Nulls the fare estimate on every result in both lists, so fares worked out for an old drop
     * are not shown after the drop changes.
     */
    private void clearFareEstimates() {
        if (cabResults != null) {
            for (int i = 0; i < cabResults.size(); i++) {
                cabResults.get(i).setFareEstimate(null);
            }
        }
        if (fareResults != null) {
            for (int i = 0; i < fareResults.size(); i++) {
                fareResults.get(i).setFareEstimate(null);
            }
        }
    }

    @Override
    public void onDropCleared() {
        // Hides the fare progress, then clears the drop and its estimates and redraws both the
        // list and the map.
        progressBar.setVisibility(View.GONE);
        if (searchRequest != null) {
            resetDropLocation();
            clearFareEstimates();
            updateResults(cabResults, fareResults);
        }
    }

    /**
     * A null address with coordinates of 0 is how a missing drop is stored. The distance check in
     * search and the address child both read these fields.
     */
    private void resetDropLocation() {
        if (searchRequest != null) {
            searchRequest.setDestinationAddress(null);
            searchRequest.setDestinationLongitude(0);
            searchRequest.setDestinationLatitude(0);
        }
    }


    @Override
    public void onPlaceSelected(PlacesEntity place, PlacesAutoCompleterFragment.Mode mode,
                                CabResult cabResult) {
        // A pickup starts a new search. A drop needs an existing request, and otherwise it is
        // ignored.
        if (mode.equals(PlacesAutoCompleterFragment.Mode.PICK_UP_LOCATION)) {
            setPickupPlace(place);
        } else if (PlacesAutoCompleterFragment.Mode.DROP_LOCATION == mode && searchRequest != null) {
            // Estimates are cleared and redrawn before the destination is set, so the old fares
            // vanish before the new estimate starts.
            clearFareEstimates();
            updateResults(cabResults, fareResults);
            searchRequest.setDestination(place);
            showDropAddressFragment();
            // When the drop was picked from a result click, that result is passed to the host
            // straight away without a second tap.
            if (cabResult != null && listener != null) {
                listener.onCabSelected(searchRequest, cabResult);
            }
        }
    }

    @Override
    public void onSearchDismissed() {
        // Dismissing the place search starts the permission and location flow again.
        requestLocationPermission();
    }


    @Override
    public void onResults(List<CabResult> fareResults,
                          List<CabProvider> providers,
                          List<CabFilter> filters) {
        // Only a null or empty result ends the search here. Non-empty results are shown later
        // through onSortedResults.
        if (fareResults == null || fareResults.isEmpty()) {
            onFinished();
        }
    }


    @Override
    public void onSortedResults(List<CabResult> fareResults,
                                List<CabResult> cabResults,
                                List<CabFilter> filters) {
        // Results have arrived, so the loading animation goes and the action bar hidden in
        // onCreateView is shown again.
        animationLayout.setVisibility(View.GONE);
        if (getActivity() != null &&
                ((BaseAppCompatActivity) getActivity()).getSupportActionBar() != null &&
                !((BaseAppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((BaseAppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        showPickupAddressFragment();
        // The first list is stored as cabResults and the second as fareResults. updateResults then
        // shows the second list in the adapter and sends the first to the map.
        this.cabResults = fareResults;
        this.fareResults = cabResults;
        recyclerView.setVisibility(View.VISIBLE);
        mapAndResultContainer.setVisibility(View.VISIBLE);
        updateResults(this.cabResults, this.fareResults);
    }

    @Override
    public void onFinished() {
        animationLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // With nothing in cabResults the no-cabs image replaces the list, and the address child
        // and action bar are shown so another pickup can be chosen.
        if (cabResults == null || cabResults.size() == 0) {
            noCabsImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            showPickupAddressFragment();
            mapAndResultContainer.setVisibility(View.VISIBLE);
            if (getActivity() != null && ((BaseAppCompatActivity) getActivity()).getSupportActionBar()
                    != null && !((BaseAppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
                ((BaseAppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        }
        // searchRequest is set before any search starts, so it is not null here. A set drop then
        // starts the fare estimate.
        if (StringUtils.isNotEmpty(searchRequest.getDestinationAddress())) {
            showDropAddressFragment();
        }
    }

    @Override
    public void onProviders(List<CabProvider> providers) {
        if (listener != null) {
            listener.onProvidersLoaded(providers);
        }
    }

    @Override
    public void onResultsUpdated(List<CabResult> results) {
        // Both arguments of updateResults are the same list here, so adapter and map show the same
        // results.
        fareResults = results;
        updateResults(results, fareResults);
        if (getActivity() != null) {
            Intent intent = new Intent("BROADCAST_FARE_ESTIMATE");
            // Local receivers get the list under the action and key shown. The cast needs a list
            // type that is Serializable, such as ArrayList.
            intent.putExtra("KEY_CAB_RESULT_LIST", (Serializable) results);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    public void onSearchComplete() {
        // Hides the progress shown by search or showDropAddressFragment.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The location settings asked for with request 100 were turned on: the location is looked up
     * again.
     */
    public void onLoginSuccess() {
        fetchCurrentLocation();
    }

    /**
     * The location settings asked for with request 100 stayed off.
     */
    public void onLoginFailed() {
        showNoLocation();
    }

    /**
     * Back first closes what this fragment's child back stack holds.
     */
    public boolean handleBackPressed() {
        // Returns false when the child back stack is empty, leaving the host to handle back
        // itself.
        return getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Implemented by the host activity to receive the chosen cab, the provider list and any ongoing
     * booking.
     */
    public interface Callbacks {
        /**
         * Called from a result click when no drop is needed, and after a drop is picked for a
         * clicked result.
         */
        void onCabSelected(CabSearchRequest searchRequest, CabResult cabResult);

        /**
         * Hosts that show the providers of the search override it.
         */
        default void onProvidersLoaded(List<CabProvider> providers) {
        }

        /**
         * Called when the booking cache loader finds a booking, before any search or location
         * lookup starts.
         */
        void onOngoingBooking(Booking booking);
    }


}
