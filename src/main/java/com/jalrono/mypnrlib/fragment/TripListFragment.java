/*
 * Shows the user's stored flight, train and hotel trips as a list, with active trips first and a
 * collapsible "Previous Trips" section after them, and lets the user start an SMS re-scan by
 * pulling to refresh or from a menu entry. refreshListView reads non-deleted itineraries from the
 * ORM database, filters and sorts them, and rebuilds the adapter. It runs when the view is
 * created, on start, on header clicks and whenever a local trips-updated broadcast arrives.
 * syncAndReload checks SMS availability and connectivity, may offer to restore deleted SMS-derived
 * trips, then starts SMS loading; the refresh spinner stays on until a service-status broadcast
 * reports that parsing has finished. Taps on trips are handed to the hosting activity through
 * Callbacks, and a nested loader refreshes the status of active trains and flights and writes them
 * back.
 */
package com.jalrono.mypnrlib.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.adapter.TripListAdapter;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.dialog.SmsUsageConsentDialog;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.ProviderFactory;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.j256.ormlite.dao.Dao;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the LoaderManager callback for UpdatePNRStatusLoader; a finished load replaces the
 * adapter with active train and flight items only.
 */
public class TripListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<TravelItinerary>> {

    public static final String TAG = com.jalrono.mypnrlib.fragment.TripListFragment.class.getSimpleName();
    /**
     * Item id of the single options entry; onCreateOptionsMenu adds it and onOptionsItemSelected
     * matches on it.
     */
    private static final int MENU_RELOAD = 1;
    /**
     * Key in the default SharedPreferences that stores whether the past-trips section is expanded,
     * so the state persists across list rebuilds and restarts.
     */
    private static final String KEY_IS_HEADER_EXPANDED = "KEY_IS_HEADER_EXPANDED";

    private TripListAdapter adapter;
    private ListView lvTrips;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Accepting the SMS consent dialog requests RECEIVE_SMS and READ_SMS through Dexter, and the
     * result goes to smsPermissionListener; declining does nothing.
     */
    private SmsUsageConsentDialog.Callbacks smsUsageConsentDialogFragmentCallbacks = new SmsUsageConsentDialog.Callbacks() {

        @Override
        public void onAccept() {

            // When a Dexter request is already ongoing, it resumes that request with this listener
            // rather than starting a second permission check.
            if (Dexter.isRequestOngoing()) {
                Dexter.continuePendingRequestsIfPossible(smsPermissionListener);
            } else {
                Dexter.checkPermissions(smsPermissionListener, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
            }

        }

        @Override
        public void onDecline() {
        }
    };

    /**
     * Turns the refresh spinner off only when the completion extra is true; a missing extra reads
     * as false and leaves the spinner running.
     */
    private BroadcastReceiver serviceStatusReceiver = new android.content.BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean parsingFinished = intent.getBooleanExtra("com.jalrono.mypnrlib.KEY_PARSING_COMPLETED", false);
            if (parsingFinished) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * Rebuilds the list after trip data changes elsewhere; the header-click flag is passed as
     * false because no header was tapped.
     */
    private BroadcastReceiver tripsUpdatedReceiver = new android.content.BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If we are not attached any more to the view return.
            if (isDetached() || getView() == null) {
                return;
            }

            refreshListView(false);
        }
    };
    /**
     * Hosting activity cast to Callbacks in onCreateView; it stays null when the activity does not
     * implement the interface, and showTripDetail then does nothing.
     */
    private Callbacks callbacks;
    private MultiplePermissionsListener smsPermissionListener = new MultiplePermissionsListener() {
        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            // Only when both SMS permissions are granted is the always-use-SMS preference set to
            // true and a sync started immediately.
            if (report.areAllPermissionsGranted()) {
                MyPNR.getInstance().setUseSmsParsingServiceAlways(true);
                syncAndReload();
            } else {
                // Any denial stores false and shows a snackbar whose action opens this app's
                // system details page, where the permissions can be granted by hand.
                MyPNR.getInstance().setUseSmsParsingServiceAlways(false);
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        R.string.auto_trip_organization_sms_permission, Snackbar.LENGTH_LONG)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                // Starts the settings screen as a new task, separate from this
                                // app's back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
              // Continues the request straight away without showing any rationale UI.
              token.continuePermissionRequest();
        }

    };

    /**
     * Takes no arguments, so the fragment needs no saved bundle state to rebuild itself.
     */
    public static TripListFragment newInstance() {
        TripListFragment fragment = new TripListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for the system to call onCreateOptionsMenu and add the reload entry.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.pnr_fragment_trip_list, container, false);
        lvTrips = (ListView) view.findViewById(R.id.lv_trips);
        // Starts empty; refreshListView and onLoadFinished fill it later.
        adapter = new TripListAdapter(getActivity(), new ArrayList<>());

        try {
            // A ClassCastException from an activity that does not implement Callbacks is caught
            // here, leaving callbacks null.
            callbacks = (Callbacks) getActivity();
        } catch (Exception e) {
            // the activity does not implement Callbacks
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If consent is still needed, accepting it leads through the consent callbacks to the
        // permission check and then to a sync.
        MyPNR.getInstance().showSmsUsageConsentDialogIfRequired(getActivity(), smsUsageConsentDialogFragmentCallbacks);

        // Both receivers are registered here and unregistered in onDestroyView, so they live only
        // as long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tripsUpdatedReceiver, new IntentFilter("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(serviceStatusReceiver, new IntentFilter("com.jalrono.mypnrlib.BROADCAST_SERVICE_STATUS"));

        // A 5 dp spacer above the first row that cannot be selected. It takes list position 0, so
        // position in the click listeners is one ahead of the adapter index, and the listeners
        // index the adapter with id instead.
        View headerView = new View(getActivity());
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils
                .scaleByDensity(5.0F, getActivity())));
        // Header and footer are added before setAdapter, which older platform versions require.
        lvTrips.addHeaderView(headerView, null, false);

        // A 70 dp blank footer keeps the last row clear of whatever covers the bottom of the
        // screen.
        View footerView = new LinearLayout(getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils
                .scaleByDensity(70.0F, getActivity())));
        lvTrips.addFooterView(footerView, null, false);

        lvTrips.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner cycles through these two ARGB colours.
        swipeRefreshLayout.setColorSchemeColors(0xff865b80, 0xfff18917);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncAndReload();
            }
        });

        lvTrips.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only while the first row (the spacer) is visible, so
                // a downward drag in the middle of the list scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });

        lvTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {

                // Tapping the past-trips header toggles it. Tapping a trip row opens its details.
                if (adapter.getItem((int) id) instanceof TripListAdapter.TravelHeader) {
                    final TripListAdapter.TravelHeader header = (TripListAdapter.TravelHeader) adapter.getItem((int) id);
                    header.setFromHeaderClick(true);
                    // Collapsing scrolls to the top over 200 ms and waits the same 200 ms before
                    // hiding rows, so the removal happens once the scroll has ended.
                    if (header.isExpanded()) {
                        lvTrips.smoothScrollToPositionFromTop(0, AppUtils.dpToPx(getActivity(), 10), 200);
                        lvTrips.postDelayed(new Runnable() {
                            public void run() {
                                header.setExpanded(false);
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                        .putBoolean(KEY_IS_HEADER_EXPANDED, false).apply();
                                // Removes every row after the header, starting from the last one
                                // so lower indices stay valid; for example, with 8 items and the
                                // header at 3 it removes indices 7, 6, 5 and then 4.
                                for (int i = adapter.getCount() - 1; i > (int) id; i--) {
                                    adapter.remove(adapter.getItem(i));
                                }
                            }
                        }, 200);
                    } else {
                        // Expanding stores true first, so refreshListView reads the new state and
                        // adds the past trips below the header. The scroll to the tapped header is
                        // delayed by 100 ms so it runs after the rebuild.
                        header.setExpanded(true);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean(KEY_IS_HEADER_EXPANDED, true).apply();
                        refreshListView(true);
                        lvTrips.postDelayed(new Runnable() {
                            public void run() {
                                lvTrips.smoothScrollToPositionFromTop(position, AppUtils.dpToPx(getActivity(), 10), 200);
                            }
                        }, 100);
                    }
                } else if (adapter.getItem((int) id) instanceof TripListAdapter.TravelItem) {
                    Itinerary itinerary = ((TripListAdapter.TravelItem) adapter.getItem((int) id)).getItinerary();
                    showTripDetail(itinerary);
                }

            }
        });

        lvTrips.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A long press puts one trip row into menu mode and takes it off any other row;
                // long presses on non-trip rows only consume the event.
                TripListAdapter.Item item = (TripListAdapter.Item) adapter.getItem((int) id);
                if (item instanceof TripListAdapter.TravelItem) {
                    // Switches off menu mode on every other trip row that has it, and flags those
                    // rows as changed by a long click.
                    for (TripListAdapter.Item flightItem : (List<TripListAdapter.Item>) adapter.getList()) {
                        if (!flightItem.equals(item)) {
                            if (flightItem instanceof TripListAdapter.TravelItem) {
                                if (((TripListAdapter.TravelItem) flightItem).isMenuMode()) {
                                    ((TripListAdapter.TravelItem) flightItem).setIsMenuMode(false);
                                    ((TripListAdapter.TravelItem) flightItem).setIsFromItemLongClick(true);
                                }
                            }
                        }
                    }

                    boolean isMenuMode = ((TripListAdapter.TravelItem) item).isMenuMode();
                    // Only switches menu mode on, so long-pressing a row already in menu mode
                    // leaves it open.
                    if (!isMenuMode) {
                        ((TripListAdapter.TravelItem) item).setIsMenuMode(true);
                        ((TripListAdapter.TravelItem) item).setIsFromItemLongClick(true);
                    }

                    // Redraws all rows, so the rows switched off above and the row switched on
                    // here update together.
                    adapter.notifyDataSetChanged();
                }

                // Returning true consumes the press, so no normal click follows it.
                return true;
            }
        });

        // First fill of the list, after the adapter is attached to the list view.
        refreshListView(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds on each start, so changes made while the fragment was stopped appear.
        refreshListView(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the spinner, since a completion broadcast may arrive after this point or not at
        // all.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds the adapter in this order: active trips in ascending sort order, then a no-upcoming
     * placeholder if there are past trips but no active ones, then the past-trips header, then
     * past trips newest-first if the section is expanded. With two active trips and three past
     * ones expanded, the result is A1, A2, Header, P3, P2, P1. With no active trips and two past
     * ones collapsed, it is NoUpcoming, Header.
     */
    public void refreshListView(boolean isFromHeaderClick) {
        List<Itinerary> itineraries = new ArrayList<>();

        List<Itinerary> storedItineraries = new ArrayList<>();
        try {
            // Reads only rows whose deleted column is false, from all three itinerary tables.
            storedItineraries.addAll(OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao().queryForEq(
                    "deleted", false));
            storedItineraries.addAll(OrmDatabaseHelper.getInstance(getActivity()).getTrainItineraryDao().queryForEq(
                    "deleted", false));
            storedItineraries.addAll(OrmDatabaseHelper.getInstance(getActivity()).getHotelItineraryDao().queryForEq(
                    "deleted", false));

            // Hotels are kept as they are. Valid trains and flights are kept. Invalid trains are
            // dropped, and an invalid flight is kept only when it still needs data from the user.
            for (Itinerary itinerary : storedItineraries) {

                if (itinerary instanceof HotelItinerary) {
                    itineraries.add(itinerary);
                } else {
                    if (((TravelItinerary) itinerary).isValid()) {
                        if (itinerary instanceof TrainItinerary) {
                            itineraries.add(itinerary);
                        } else {
                            if (itinerary instanceof FlightItinerary) {
                                itineraries.add(itinerary);
                            }
                        }
                    } else {

                        if (itinerary instanceof FlightItinerary && ((TravelItinerary) itinerary).requiresUserData()) {
                            itineraries.add(itinerary);
                        }
                    }
                }
            }


            // Uses the itineraries' natural ordering. A query failure throws before anything is
            // added to itineraries, so the list ends up empty and the no-trips view shows.
            Collections.sort(itineraries);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        adapter.clear();

        // Records whether any active trip was shown, which decides whether the no-upcoming
        // placeholder is needed.
        boolean addedUpcomingItem = false;
        for (Itinerary itinerary : itineraries) {
            if (itinerary.isActive()) {
                TripListAdapter.TravelItem travelItem = new TripListAdapter.TravelItem();
                travelItem.setItinerary(itinerary);
                adapter.add(travelItem);
                addedUpcomingItem = true;
            }
        }

        // Falls back to collapsed when the fragment has no activity and preferences cannot be
        // read.
        boolean isExpanded = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            isExpanded = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_IS_HEADER_EXPANDED, false);
        }
        boolean didAddHeader = false;
        boolean didAddNoUpcoming = false;
        // Previous trips are listed in reverse order
        List<Itinerary> reverseList = new ArrayList<>(itineraries);
        Collections.reverse(reverseList);
        for (Itinerary itinerary : reverseList) {

            if (!(itinerary.isActive())) {
                // Past trips are listed only for hotels and for travel that needs no user data; a
                // past flight still waiting for user data is left out.
                if (itinerary instanceof HotelItinerary || !((TravelItinerary) itinerary).requiresUserData()) {
                    // The placeholder and the header are each added at most once, and only when
                    // there is at least one listable past trip; otherwise neither appears.
                    if (!addedUpcomingItem && !didAddNoUpcoming) {
                        TripListAdapter.NoUpcomingItem item = new TripListAdapter.NoUpcomingItem();
                        adapter.add(item);
                        didAddNoUpcoming = true;
                    }
                    if (!didAddHeader) {
                        TripListAdapter.TravelHeader header = new TripListAdapter.TravelHeader();
                        header.setHeader("Previous Trips");
                        header.setExpanded(isExpanded);
                        // Passes on whether this rebuild came from a header tap.
                        header.setFromHeaderClick(isFromHeaderClick);
                        adapter.add(header);
                        didAddHeader = true;
                    }
                    if (isExpanded) {
                        TripListAdapter.TravelItem travelItem = new TripListAdapter.TravelItem();
                        travelItem.setItinerary(itinerary);
                        adapter.add(travelItem);
                    }
                }
            }
        }

        // With nothing in the adapter, the no-trips layout replaces the list. This needs a
        // non-null view, which tripsUpdatedReceiver checks before calling.
        if (adapter.getCount() == 0) {
            getView().findViewById(R.id.rl_no_trips).setVisibility(View.VISIBLE);
            lvTrips.setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.rl_no_trips).setVisibility(View.GONE);
            lvTrips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<List<TravelItinerary>> onCreateLoader(int id, Bundle args) {
        return new UpdatePNRStatusLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<TravelItinerary>> loader, List<TravelItinerary> data) {
        // Sorts the loaded list in place and replaces all rows with plain trip items, so after a
        // load there is no header, no past trips and no hotels until refreshListView runs again.
        Collections.sort(data);
        adapter.clear();
        for (TravelItinerary itinerary : data) {
            TripListAdapter.TravelItem travelItem = new TripListAdapter.TravelItem();
            travelItem.setItinerary(itinerary);
            adapter.add(travelItem);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TravelItinerary>> loader) {
    }

    /**
     * Un-deletes train and flight rows that are marked deleted and still hold SMS text, so an SMS
     * re-scan can show them again; hotels are not touched. A database error stops the work, and
     * updates already saved stay.
     */
    private void restoreDeletedTrips() {
        try {
            Dao<TrainItinerary, Integer> trainItineraryDao = OrmDatabaseHelper.getInstance(getActivity()).getTrainItineraryDao();
            List<TrainItinerary> trainItineraryList = trainItineraryDao.queryBuilder().where().eq(
                    "deleted", true).and().isNotNull("smsText").query();
            for (TrainItinerary trainItinerary : trainItineraryList) {
                if (trainItinerary.isDeleted()) {
                    trainItinerary.setDeleted(false);
                    trainItineraryDao.update(trainItinerary);
                }
            }

            Dao<FlightItinerary, Integer> flightItineraryDao = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao();
            List<FlightItinerary> flightItineraryList = flightItineraryDao.queryBuilder().where().eq(
                    "deleted", true).and().isNotNull("smsText").query();
            for (FlightItinerary flightItinerary : flightItineraryList) {
                if (flightItinerary.isDeleted()) {
                    flightItinerary.setDeleted(false);
                    flightItineraryDao.update(flightItinerary);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void syncAndReload() {
        // Without SMS parsing available, the method only clears the spinner and does not track the
        // event.
        if (MyPNR.getInstance().isSmsParsingAvailable()) {
            // When offline, it shows a toast, stops the spinner and returns before any database
            // work or tracking.
            if (!NetworkUtils.isConnected(getActivity())) {
                AppUtils.showNoInternetToast(getActivity());
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Becomes true if any deleted train or flight with SMS text exists; the flight query
            // is skipped once deleted trains are found. The lists are used only to test for
            // emptiness.
            boolean showDialog = false;
            List<TrainItinerary> deletedTrainItineraries = new ArrayList<>();
            List<FlightItinerary> deletedFlightItineraries = new ArrayList<>();
            try {
                Dao<TrainItinerary, Integer> trainItineraryDao = OrmDatabaseHelper.getInstance(getActivity()).getTrainItineraryDao();
                deletedTrainItineraries.addAll(trainItineraryDao.queryBuilder().where().eq(
                        "deleted", true).and().isNotNull("smsText").query());
                showDialog |= !deletedTrainItineraries.isEmpty();

                if (!showDialog) {
                    Dao<FlightItinerary, Integer> flightItineraryDao = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao();
                    deletedFlightItineraries.addAll(flightItineraryDao.queryBuilder().where().eq(
                            "deleted", true).and().isNotNull("smsText").query());
                    showDialog |= !deletedFlightItineraries.isEmpty();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Both dialog answers start SMS loading with the spinner on, and only "yes" restores
            // the deleted trips first. The spinner is turned off by the service-status broadcast.
            if (showDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.confirm_restore_deleted_trips);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreDeletedTrips();
                        swipeRefreshLayout.setRefreshing(true);
                        MyPNR.getInstance().loadTripsFromSms();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        swipeRefreshLayout.setRefreshing(true);
                        MyPNR.getInstance().loadTripsFromSms();
                    }
                });
                builder.create().show();
            } else {
                swipeRefreshLayout.setRefreshing(true);
                MyPNR.getInstance().loadTripsFromSms();
            }
            // Track Important Event
            JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(),
                    getResources().getString(R.string.reload_sms));
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The label reads as an SMS reload in BOTH mode and as a sync in any other mode; either
        // way it calls the same handler.
        menu.add(0, MENU_RELOAD, 1,
                MyPNR.getInstance().getMode() == MyPNR.Mode.BOTH ? getResources().getString(
                        R.string.reload_sms) : getResources().getString(R.string.reload_sync));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_RELOAD) {
            // If SMS parsing is not available yet, the entry shows the consent dialog instead;
            // accepting it leads through the permission listener to syncAndReload.
            if (MyPNR.getInstance().isSmsParsingAvailable()) {
                syncAndReload();
            } else {
                showSmsUsageConsentDialog();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Redraws the rows so that the menu-mode flags cleared in onPause show as closed.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Closes any open row menu and clears the long-click flag on every trip row before the
        // fragment is paused.
        for (TripListAdapter.Item flightItem : (List<TripListAdapter.Item>) adapter.getList()) {
            if (flightItem instanceof TripListAdapter.TravelItem) {
                ((TripListAdapter.TravelItem) flightItem).setIsMenuMode(false);
                ((TripListAdapter.TravelItem) flightItem).setIsFromItemLongClick(false);
            }
        }
        super.onPause();
    }

    /**
     * The check for a flight that needs user data must come before the plain flight case,
     * otherwise such flights would open the normal flight details. Nothing happens when callbacks
     * is null or the itinerary is of some other type.
     */
    protected void showTripDetail(Itinerary itinerary) {
        if (callbacks != null) {
            if (itinerary instanceof FlightItinerary && ((TravelItinerary) itinerary).requiresUserData()) {
                callbacks.onFlightPnrDetailsRequired((FlightItinerary) itinerary);
            } else {
                if (itinerary instanceof FlightItinerary) {
                    callbacks.onDisplayFlightDetails((FlightItinerary) itinerary);
                } else {
                    if (itinerary instanceof TrainItinerary) {
                        callbacks.onDisplayTrainDetails((TrainItinerary) itinerary);
                    } else {
                        if (itinerary instanceof HotelItinerary) {
                            callbacks.onDisplayHotelDetails((HotelItinerary) itinerary);
                        }
                    }
                }
            }
        }
    }

    public void showSmsUsageConsentDialog() {
        SmsUsageConsentDialog.showDialog(getActivity(), smsUsageConsentDialogFragmentCallbacks);
    }

    @Override
    public void onDestroyView() {
        // Matches the registrations in onViewCreated, so no broadcast reaches a destroyed view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tripsUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(serviceStatusReceiver);
        super.onDestroyView();
    }

    /**
     * To be implemented by the hosting activity to open details screens; trip taps in the list
     * reach it through showTripDetail.
     */
    public interface Callbacks {
        void onDisplayTrainDetails(TrainItinerary itinerary);

        void onFlightPnrDetailsRequired(FlightItinerary flight);

        void onDisplayFlightDetails(FlightItinerary flight);

        void onDisplayHotelDetails(HotelItinerary hotel);

    }

    /**
     * In the background, loads non-deleted flights and trains, keeps those that are valid and
     * active, fetches fresh details from the providers, saves every kept itinerary, and returns
     * them sorted.
     */
    public static class UpdatePNRStatusLoader extends AsyncTaskLoader<List<TravelItinerary>> {

        public UpdatePNRStatusLoader(Context context) {
            super(context);
        }

        @Override
        public List<TravelItinerary> loadInBackground() {
            List<TravelItinerary> upcomingItineraries = new ArrayList<>();
            try {
                List<TravelItinerary> itineraries = new ArrayList<>();
                // If either query throws, the filtering loop is skipped and the loader returns an
                // empty list, even if the flight query had succeeded.
                itineraries.addAll(OrmDatabaseHelper.getInstance(getContext()).getFlightItineraryDao().queryForEq(
                        "deleted", false));
                itineraries.addAll(OrmDatabaseHelper.getInstance(getContext()).getTrainItineraryDao().queryForEq(
                        "deleted", false));

                for (TravelItinerary itinerary : itineraries) {
                    if (itinerary.isValid() && itinerary.isActive()) {
                        upcomingItineraries.add(itinerary);
                    }
                }

                Collections.sort(upcomingItineraries);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Only confirmed trains are refreshed; flights are refreshed whatever their state. A
            // provider or parse failure is swallowed per itinerary, so the remaining ones are
            // still updated.
            for (TravelItinerary itinerary : upcomingItineraries) {
            	try {
                    if (itinerary instanceof TrainItinerary) {
                        if (((TrainItinerary) itinerary).isConfirmed()) {
                            ProviderFactory.getGenericTrainProvider().updateTripDetails(getContext(), (TrainItinerary) itinerary);
                        }
                    } else {
                        if (itinerary instanceof FlightItinerary) {
                            ProviderFactory.getGenericFlightProvider().updateTripDetails(getContext(), (FlightItinerary) itinerary);
                        }
                    }
                }  catch (TripApiException e) {
                    // a failed update keeps the stored details
                } catch (TripParseException e) {
                    // a failed update keeps the stored details
                }
            }

            // Writes back every kept itinerary, including those whose refresh failed or was
            // skipped; a write failure is logged and the loop goes on.
            for (TravelItinerary itinerary : upcomingItineraries) {
                try {
                    if (itinerary instanceof FlightItinerary) {
                        OrmDatabaseHelper.getInstance(getContext()).getFlightItineraryDao().update((FlightItinerary) itinerary);
                    } else {
                        if (itinerary instanceof TrainItinerary) {
                            OrmDatabaseHelper.getInstance(getContext()).getTrainItineraryDao().update((TrainItinerary) itinerary);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // The same objects that were updated and saved, still in the sorted order.
            return upcomingItineraries;
        }
    }
}
