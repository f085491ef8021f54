package com.jalrono.lib.bus.booking.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrono.lib.bus.AppResources.IdRes;
import com.jalrono.lib.bus.AppResources.LayoutRes;
import com.jalrono.lib.bus.AppResources.StringRes;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.list.BusBookingListAdapter;
import com.jalrono.lib.bus.booking.list.BusBookingListAdapter.HeaderItem;
import com.jalrono.lib.bus.booking.list.BusBookingListAdapter.ItineraryItem;
import com.jalrono.lib.bus.booking.list.BusBookingListAdapter.TripGroup;
import com.jalrono.lib.bus.booking.loader.BusItineraryListLoader;
import com.jalrono.lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Upcoming trips come first, in list order. Past trips sit under one group. When no list is passed
 * in, bookings come from a loader, and a ticket-cancelled broadcast causes a reload on the next
 * onStart.
 */
public class BusListFragment extends Fragment
{

    public static final String TAG = BusListFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = BusListFragment.class.getCanonicalName();

    private ListView tripsListView;

    private BusBookingListAdapter adapter;

    private List<BusItinerary> bookings;

    /**
     * Set by the broadcast and cleared only when a load finishes. onStart reads it to choose
     * between reloading and redrawing.
     */
    private boolean refreshPending;

    private Callbacks listener;

    private LinearLayout progressContainer;

    public interface Callbacks
    {

        public void onBusItineraryClick(BusItinerary booking);

    }

    public static BusListFragment newInstance()
    {
        return new BusListFragment();
    }

    /**
     * This only raises the flag, so the reload waits until onStart.
     */
    private BroadcastReceiver ticketCancelledReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshPending = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // newInstance sets no arguments, so bookings stays null until the loader delivers.
            bookings = (List<BusItinerary>) getArguments().getSerializable("KEY_BUS_BOOKING_LIST");
        }
        // Registered in onCreate and removed in onDestroy, so broadcasts received while stopped
        // still set the flag.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ticketCancelledReceiver,
                new IntentFilter("com.jalrono.bus.TICKET_CANCELLED"));
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(
                getActivity()).unregisterReceiver(ticketCancelledReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutRes.fragment_bus_booking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The loader starts only when no bookings were passed in. onStart uses the same id 1 for
        // reloads.
        if (bookings == null || bookings.size() == 0)
        {
            final Bundle b = new Bundle();
            getLoaderManager().restartLoader(1, b, loaderCallbacks).forceLoad();
        }
        tripsListView.setAdapter(adapter);

        tripsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The row is looked up by its id cast to int. This relies on ids matching adapter
                // positions.
                if (adapter.getItem((int) id) instanceof TripGroup)
                {
                    final TripGroup tripGroup = ((TripGroup) adapter.getItem((int) id));
                    tripGroup.setExpanded(true);
                    // The highlighted flag mirrors KEY_IS_HEADER_EXPANDED. A tap on an expanded
                    // group scrolls to the top, then collapses after the 200 ms scroll.
                    if (tripGroup.isHighlighted())
                    {
                        tripsListView
                                .smoothScrollToPositionFromTop(0, AppUtils.dpToPx(getActivity(), 10), 200);
                        tripsListView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tripGroup.setHighlighted(false);
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                        .putBoolean("KEY_IS_HEADER_EXPANDED", false).apply();
                                // Collapse: drop the trips listed below the group header
                                for (int i = adapter.getCount() - 1; i > (int) id; i--)
                                {
                                    adapter.remove(adapter.getItem(i));
                                }
                            }
                        }, 200);
                    }
                    else
                    {
                        // The preference must be true before refreshList(true), because
                        // refreshList reads it to decide whether past trips are added.
                        tripGroup.setHighlighted(true);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean("KEY_IS_HEADER_EXPANDED", true).apply();
                        refreshList(true);
                        // Waits 100 ms so the new rows exist before scrolling to the tapped group.
                        tripsListView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tripsListView.smoothScrollToPositionFromTop(position,
                                        AppUtils.dpToPx(getActivity(), 10), 200);
                            }
                        }, 100);
                    }
                }
                else if (adapter.getItem((int) id) instanceof ItineraryItem)
                {
                    BusItinerary selectedBooking =
                            ((ItineraryItem) adapter.getItem((int) id)).getItinerary();
                    // listener is set only when the host activity implements
                    // Callbacks.
                    listener.onBusItineraryClick(selectedBooking);
                }
            }
        });
        refreshList(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (refreshPending)
        {
            // Old rows are cleared before the reload, and onLoadFinished rebuilds them.
            adapter.clear();
            final Bundle b = new Bundle();
            getLoaderManager().restartLoader(1, b, loaderCallbacks).forceLoad();
        }
        else
        {
            refreshList(false);
        }
    }

    /**
     * expanded only sets the group's expanded state. Past trip rows appear only when the stored
     * preference is true.
     */
    public void refreshList(boolean expanded)
    {
        adapter.clear();
        if (bookings != null)
        {
            boolean upcomingAdded = false;

            for (BusItinerary itinerary : bookings)
            {
                if (itinerary.isUpcoming())
                {
                    ItineraryItem item = new ItineraryItem();
                    item.setItinerary(itinerary);
                    adapter.add(item);
                    upcomingAdded = true;
                }
            }

            // With no activity attached, the group is treated as collapsed.
            boolean isExpanded = false;
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                isExpanded =
                        PreferenceManager
                                .getDefaultSharedPreferences(activity)
                                .getBoolean("KEY_IS_HEADER_EXPANDED", false);
            }

            // Past trips go in reverse order under a single collapsible group header
            boolean headerAdded = false;
            boolean previousAdded = false;
            List<BusItinerary> reversedBookings = new ArrayList<>(bookings);
            Collections.reverse(reversedBookings);
            for (BusItinerary itinerary : reversedBookings)
            {
                if (!itinerary.isUpcoming())
                {
                    // A single HeaderItem is added, and only when there are no upcoming trips.
                    if (!upcomingAdded && !headerAdded)
                    {
                        HeaderItem item = new HeaderItem();
                        adapter.add(item);
                        headerAdded = true;
                    }

                    if (!previousAdded)
                    {
                        TripGroup tripGroup = new TripGroup();
                        tripGroup.setTitle(getString(StringRes.previous_trip));
                        tripGroup.setHighlighted(isExpanded);
                        tripGroup.setExpanded(expanded);
                        adapter.add(tripGroup);
                        previousAdded = true;
                    }

                    if (isExpanded)
                    {
                        ItineraryItem item = new ItineraryItem();
                        item.setItinerary(itinerary);
                        adapter.add(item);
                    }
                }
            }
        }
        // Null bookings, an empty list, or no matching trips all show the no-trips view.
        if (adapter.getCount() == 0)
        {
            getView().findViewById(IdRes.rl_no_trips).setVisibility(View.VISIBLE);
            tripsListView.setVisibility(View.GONE);
        }
        else
        {
            getView().findViewById(IdRes.rl_no_trips).setVisibility(View.GONE);
            tripsListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private void bindViews(View view)
    {
        tripsListView = (ListView) view.findViewById(IdRes.lv_trips);
        // Each new view gets a new adapter, while bookings survive across views.
        adapter = new BusBookingListAdapter(getActivity(), new ArrayList<>());
        progressContainer = (LinearLayout) view.findViewById(IdRes.ll_progress_container);
    }

    private LoaderManager.LoaderCallbacks<List<BusItinerary>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<BusItinerary>>()
            {

                @Override
                public Loader<List<BusItinerary>> onCreateLoader(int id, Bundle args)
                {
                    // Shown when the loader is created and hidden in onLoadFinished.
                    progressContainer.setVisibility(View.VISIBLE);
                    return new BusItineraryListLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<BusItinerary>> loader,
                        List<BusItinerary> list)
                {
                    progressContainer.setVisibility(View.GONE);
                    bookings = list;
                    // Clearing the flag here stops the next onStart from reloading again.
                    refreshPending = false;
                    refreshList(false);
                }

                @Override
                public void onLoaderReset(Loader<List<BusItinerary>> loader)
                {
                }

            };

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof Callbacks)
        {
            listener = (Callbacks) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
}
