/*
 * Shows the user's booked flight trips in a pull-to-refresh list and splits them into active trips
 * followed by a collapsible "Previous Trips" block. A loader fetches itineraries, and its
 * callbacks keep only those with the IXIBOOK creation source in the shared itineraries list.
 * populateList then rebuilds every adapter row from that list, reading a shared-preferences flag
 * that records whether the past-trips block is open. A local cancellation broadcast only sets
 * reloadNeeded, and the reload runs on the next onStart. Tapping a row toggles the past block or
 * opens a detail screen, and long-pressing shows the action panel on one trip row at a time.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrono.sdk.flight.base.booking.async.ItineraryLoader;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.NetworkConfig;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.booking.FlightBookingDetailActivity;
import com.jalrono.sdk.flight.ui.booking.adapter.FlightTripListAdapter;
import com.jalrono.sdk.flight.ui.booking.adapter.FlightTripListAdapter.ExpandableItem;
import com.jalrono.sdk.flight.ui.booking.adapter.FlightTripListAdapter.HeaderItem;
import com.jalrono.sdk.flight.ui.booking.adapter.FlightTripListAdapter.RowItem;
import com.jalrono.sdk.flight.ui.booking.adapter.FlightTripListAdapter.TripItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the trip list and owns its loader, adapter and refresh state; the host activity may
 * implement Listener.
 */
public class BookingListFragment extends Fragment {

    public static final String TAG = BookingListFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = BookingListFragment.class.getCanonicalName();
    private List<Itinerary> itineraries;
    private ListView listView;
    private FlightTripListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout progressContainer;
    /**
     * True from a swipe gesture until the load result arrives. While set, onCreateLoader skips the
     * full-screen progress container and onLoadResult stops the swipe spinner.
     */
    private boolean isUserRefreshing;
    /**
     * Set by the cancellation broadcast and cleared by every load result; onStart reads it to
     * decide whether to reload.
     */
    private boolean reloadNeeded;
    /**
     * Holds the host activity when it implements Listener, and stays unassigned otherwise.
     */
    private Listener listener;

    public static BookingListFragment newInstance(){
        return new BookingListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalrono.flightsdk.TRIP_CANCELLED");
        filter.addAction("com.jalrono.flightsdk.TRIP_CANCELLED");
        // The receiver is registered in onCreate and unregistered in onDestroy, not tied to the
        // view, so it still gets broadcasts while another screen such as the detail activity is in
        // front.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tripCancelledReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tripCancelledReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View fragmentView = inflater.inflate(FlightResources.Layout.ifl_fragment_flight_booking_list, container, false);
        // Recreated with each view and refilled by the loader result.
        itineraries = new ArrayList<>();
        listView = (ListView) fragmentView.findViewById(FlightResources.Id.lv_trips);
        // Starts with no rows; populateList fills it after each load.
        adapter = new FlightTripListAdapter(getActivity(), new ArrayList<RowItem>());
        try {
            // If the host does not implement Listener, the ClassCastException is caught here and
            // listener keeps its previous value.
            listener = (Listener) getActivity();
        } catch (Exception ex) {
            ex.getMessage();
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View footerSpacerView = new View(getActivity());
        // A 5 dp non-selectable header. It occupies list position 0, so the adapter's first row
        // sits at list position 1.
        int heightOfHeader = (int) CommonUtils.toPixels(5f, getActivity());
        footerSpacerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, heightOfHeader));
        listView.addHeaderView(footerSpacerView, null, false);

        View spacerView = new LinearLayout(getActivity());
        // A 70 dp non-selectable footer leaves blank space below the last row.
        int heightInPixels = (int) CommonUtils.toPixels(70f, getActivity());
        spacerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, heightInPixels));
        listView.addFooterView(spacerView, null, false);

        listView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(FlightResources.Id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_ixi_orange), ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_orange_dark));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isUserRefreshing = true;
                reloadTrips();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The swipe gesture is enabled only while the top of the list is showing, so
                // scrolling back up inside the list does not start a refresh.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                // The expandable row is the "Previous Trips" toggle. Its arrow state mirrors the
                // KEY_IS_HEADER_EXPANDED preference that populateList reads.
                if (adapter.getItem((int) id) instanceof ExpandableItem) {
                    final ExpandableItem tripItem = (ExpandableItem) adapter.getItem((int) id);
                    tripItem.setExpanded(true);
                    // Collapse path: scroll to the top over 200 ms, then after the same delay flip
                    // the arrow, save false and drop every row after the toggle. Past-trip rows
                    // are always appended after it. The loop counts down so that earlier indexes
                    // stay valid; with 6 rows and the toggle at 3, it removes 5 and then 4.
                    if(tripItem.isArrowUp()){
                        listView.smoothScrollToPositionFromTop(0, CommonUtils.dpToPx(getActivity(), 10), 200);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tripItem.setArrowUp(false);
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                        .putBoolean("KEY_IS_HEADER_EXPANDED", false).apply();
                                for (int i = adapter.getCount() - 1; i > ((int) id); i--) {
                                    adapter.remove(adapter.getItem(i));
                                }
                            }
                        }, 200);
                    }else {
                        // Expand path: the preference must be saved before populateList runs,
                        // because that method adds past-trip rows only when the flag is true.
                        // After 100 ms the clicked row is scrolled to 10 dp from the top.
                        tripItem.setArrowUp(true);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean("KEY_IS_HEADER_EXPANDED", true).apply();
                        populateList(true);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPositionFromTop(position, CommonUtils.dpToPx(getActivity(), 10), 200);
                            }
                        }, 100);
                    }

                } else if (adapter.getItem((int) id) instanceof TripItem) {
                    // Ordinary trip rows open the booking detail screen.
                    final Itinerary itinerary = ((TripItem) adapter.getItem((int) id)).getItinerary();
                    openItineraryDetail(itinerary);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, final long id) {

                final RowItem currentItem = adapter.getItem((int) id);
                if (currentItem instanceof TripItem){
                    // Remembers which other row had its actions hidden, so that row can be redrawn
                    // together with the pressed one.
                    TripItem previousItem = null;
                    //fetch which one is selected in it
                    for(RowItem item : adapter.getItems()){
                        //loop and check if any one is selected
                        if(!item.equals(currentItem)){
                            if(item instanceof TripItem) {
                                if(((TripItem) item).isShowActions()) {
                                    ((TripItem) item).setShowActions(false);
                                    ((TripItem) item).setAnimatePending(true);
                                    //update the selected old one
                                    previousItem = ((TripItem) item);
                                }
                            }
                        }
                    }

                    // Shows actions on the pressed row only if they are not already showing, so a
                    // repeated long press does not retrigger the animation flag.
                    if (!((TripItem) currentItem).isShowActions()) {
                        ((TripItem) currentItem).setShowActions(true);
                        ((TripItem) currentItem).setAnimatePending(true);
                    }

                    // Rather than notifying the adapter, this rebinds only the visible views of
                    // the two changed rows by passing their existing child views to getView. The
                    // child index is the list position minus the first visible position; for
                    // example, first=3 and i=5 gives child 2. Rows are matched by identity.
                    int first = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();
                    for (int i = first; i <= last; i++) {
                        if (currentItem == listView.getItemAtPosition(i) || previousItem == listView.getItemAtPosition(i)) {
                            View child = listView.getChildAt(i - first);
                            listView.getAdapter().getView(i, child, listView);
                        }
                    }
                }

                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });

        progressContainer = (LinearLayout) view.findViewById(FlightResources.Id.ll_progress_container);
        startLoader();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears any running swipe spinner so it is not still showing when the screen returns.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void startLoader() {
        LoaderManager supportLoaderManager = getLoaderManager();
        // Restarting loader id 5 replaces any earlier load with that id, and forceLoad starts
        // fetching at once; reloadTrips uses the same id.
        supportLoaderManager.restartLoader(5, null, loaderCallbacks).forceLoad();
    }

    private BroadcastReceiver tripCancelledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only flags the list. The actual reload waits for onStart, so it runs when the
            // fragment becomes visible again.
            reloadNeeded = true;
        }
    };

    private LoaderManager.LoaderCallbacks<List<Itinerary>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Itinerary>>() {

        @Override
        public Loader<List<Itinerary>> onCreateLoader(int i, Bundle bundle) {
            // The full-screen progress container appears only for loads not started by a swipe,
            // which shows its own spinner.
            if (!isUserRefreshing) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            return new ItineraryLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Itinerary>> loader, List<Itinerary> itineraries) {
            onLoadResult(loader, itineraries);
        }

        public void onLoadResult(Loader<List<Itinerary>> loader, List<Itinerary> loadedItems) {
            // A finished load satisfies any pending cancellation reload.
            reloadNeeded = false;
            progressContainer.setVisibility(View.GONE);
            if (isUserRefreshing) {
                swipeRefreshLayout.setRefreshing(false);
                isUserRefreshing = false;
            }
            // A non-empty result replaces the list, keeping only IXIBOOK-sourced itineraries. A
            // null or empty result keeps the previous itineraries, and the rows are rebuilt either
            // way.
            if (loadedItems != null && !loadedItems.isEmpty()) {
                itineraries.clear();
                for(Itinerary itinerary : loadedItems){
                    if(Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()){
                        itineraries.add(itinerary);
                    }
                }
                populateList(false);
            } else{
                populateList(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Itinerary>> loader) {

        }
    };

    /**
     * Rebuilds all rows from itineraries in their natural sort order: first the active trips in
     * that order, then one "Previous Trips" row, then past trips in reverse order only when the
     * saved flag is true. A header row is added only when no trip is active. For example, sorted
     * [A active, B past, C past] with the flag on gives A, Previous Trips, C, B, and with it off
     * gives A, Previous Trips.
     */
    public void populateList(boolean isExpandBox) {

        Collections.sort(itineraries);
        adapter.clear();
        boolean isUpcomingTripAvailable = false;
        for (Itinerary itinerary : itineraries) {
            if (itinerary.isActive()) {
                TripItem tripItem = new TripItem();
                tripItem.setItinerary(itinerary);
                adapter.add(tripItem);
                isUpcomingTripAvailable = true;
            }
        }
        boolean isHeaderExpandedPreviously = false;
        // The activity is null when the fragment is detached; the expanded flag then defaults to
        // false.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            isHeaderExpandedPreviously = preferences.getBoolean("KEY_IS_HEADER_EXPANDED", false);
        }
        List<Itinerary> reverseList = new ArrayList<>(itineraries);
        Collections.reverse(reverseList);

        boolean isHeaderAdded = false;
        boolean isPreviousTripAdded = false;
        for (Itinerary itinerary : reverseList) {
            if (!itinerary.isActive()) {
                if (!isUpcomingTripAvailable && !isHeaderAdded) {
                    HeaderItem headerItem = new HeaderItem();
                    adapter.add(headerItem);
                    isHeaderAdded = true;
                }

                // Ensures the toggle row is added once, just before the first past trip, and that
                // it appears even when the block is collapsed.
                if (!isPreviousTripAdded) {
                    ExpandableItem expandableItem = new ExpandableItem();
                    expandableItem.setTitle("Previous Trips");
                    expandableItem.setArrowUp(isHeaderExpandedPreviously);
                    expandableItem.setExpanded(isExpandBox);
                    adapter.add(expandableItem);
                    isPreviousTripAdded = true;
                }
                if(isHeaderExpandedPreviously) {
                    TripItem tripItem = new TripItem();
                    tripItem.setItinerary(itinerary);
                    adapter.add(tripItem);
                }
            }
        }
        // With no rows at all, the list is swapped for the no-trips view. This relies on getView()
        // being non-null, so the fragment's view must exist.
        if (adapter.getCount() == 0) {
            getView().findViewById(FlightResources.Id.rl_no_trips).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            getView().findViewById(FlightResources.Id.rl_no_trips).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        // Reloads only after a cancellation broadcast. The adapter is cleared first so cancelled
        // trips are not shown while the loader runs.
        if (reloadNeeded) {
            adapter.clear();
            startLoader();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        // Closes every trip's action panel without a pending animation, so rows show their plain
        // state when the screen comes back.
        for (RowItem item : adapter.getItems()) {
            if (item instanceof TripItem) {
                ((TripItem) item).setShowActions(false);
                ((TripItem) item).setAnimatePending(false);
            }
        }
        super.onPause();
    }

    public void reloadTrips() {

        // Without a connection, the spinner is stopped and isUserRefreshing is reset, so the next
        // load shows the progress container again. Otherwise this restarts the same loader as
        // startLoader.
        if (!NetworkConfig.isNetworkConnected(getActivity())) {
            CommonUtils.showNoInternetToast(getActivity());
            swipeRefreshLayout.setRefreshing(false);
            isUserRefreshing = false;
        } else {
            LoaderManager supportLoaderManager = getLoaderManager();
            supportLoaderManager.restartLoader(5, null, loaderCallbacks).forceLoad();
        }

    }

    protected void openItineraryDetail(Itinerary itinerary) {
        Intent intent = new Intent(getActivity(), FlightBookingDetailActivity.class);
        // The detail activity reads this action and receives the whole itinerary as an extra, so
        // Itinerary has to be a type that putExtra accepts.
        intent.setAction("ACTION_LOAD_FROM_ITINERARY");
        intent.putExtra("KEY_ITINERARY", itinerary);
        startActivity(intent);
    }

    /**
     * Declares no methods. The host activity is cast to it in onCreateView.
     */
    public interface Listener {

    }
}
