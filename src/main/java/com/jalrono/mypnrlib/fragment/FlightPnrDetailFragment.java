/*
 * Shows one flight itinerary: a card per onward and return segment, a passenger list with booking
 * statuses, a disclaimer block and an options menu for refresh, e-ticket, share, delete and
 * cancel. The trip arrives serialized in the fragment arguments. onViewCreated renders it at once
 * and may then start a background refresh through a loader picked by creation source and type. The
 * loader callbacks write results through the ORM DAO and call refresh, which replaces mTrip and
 * renders again. The public static status helpers turn a segment's booking and flight status into
 * a label and a color using only a Context. Actions that need the host screen go out through the
 * Callbacks interface set with setCallbacks.
 */
package com.jalrono.mypnrlib.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.LineSeparator;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.baggage.fragment.BaggageInfoDialogFragment;
import com.jalrono.mypnrlib.common.PnrEventsTracker;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.http.FlightPNRStatusHelper;
import com.jalrono.mypnrlib.loader.RetrieveBookingLoader;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.Provider;
import com.jalrono.mypnrlib.model.ProviderFactory;
import com.jalrono.mypnrlib.model.flight.BookingStatus;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.flight.FlightStatus;
import com.jalrono.mypnrlib.util.FlightSegmentUtils;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Create instances through newInstance: onCreate reads the trip from the TRIP_INFO argument and
 * dereferences it directly, so a fragment built without that argument cannot start.
 */
public class FlightPnrDetailFragment extends Fragment {

    public static final String TAG = FlightPnrDetailFragment.class.getSimpleName();

    /**
     * Canonical name, so unlike TAG it includes the package.
     */
    public static final String TAG2 = FlightPnrDetailFragment.class.getCanonicalName();

    /**
     * Loader ids for getLoaderManager. restartLoader with an id that is already running replaces
     * that loader, so a second refresh of the same kind supersedes the first instead of running
     * beside it. The flight-status id is reached both from refreshTrip and from the follow-up step
     * after a booking retrieval.
     */
    private static final int ID_LOADER_FLIGHT_PNR_RELOAD = 1;

    private static final int ID_LOADER_FLIGHT_STATUS = 2;

    private static final int ID_LOADER_RETRIEVE_BOOKING = 3;

    /**
     * Menu ids also serve as the order argument of menu.add, so items sort by these numbers:
     * Refresh first, Cancel last.
     */
    private static final int ID_MENU_REFRESH = 101;

    private static final int ID_MENU_SHOW_ETICKET = 102;

    private static final int ID_MENU_SHARE = 103;

    private static final int ID_MENU_DELETE = 104;

    private static final int ID_MENU_CANCEL = 105;

    /**
     * Key for the trip in the loader argument bundles, separate from TRIP_INFO, which keys the
     * fragment's own arguments.
     */
    private static final String KEY_TRIP = "KEY_TRIP";

    public static final String TRIP_INFO = "com.jalrono.mypnr.TRIP";

    /**
     * Loader bundle flag that tells the callbacks whether the refresh came from a tap on the
     * refresh action view; it decides whether a failed reload shows a toast.
     */
    private static final String KEY_USER_TRIGGERED = "KEY_USER_TRIGGERED";

    /**
     * 15 * 60 * 1000 = 900,000 ms. A stored trip whose last update is older than this is refreshed
     * when the view is created.
     */
    private static final long FIFTEEN_MINUTES_MILLIS = 15 * 60 * 1000;

    /**
     * The itinerary on screen. refresh() replaces it with each loader result, and menus, rendering
     * and click listeners read it when they run, so they always see the latest result.
     */
    private FlightItinerary mTrip;

    /**
     * Computed once in onCreate and not updated by refresh(). The menu's tracking-window check
     * reads this value rather than the current segment of the newest mTrip.
     */
    private FlightSegment mCurrentSegment;

    /**
     * May be null when the host never calls setCallbacks; every use below checks for null first.
     */
    private Callbacks callbacks;

    /**
     * Inflated in onCreate and set as the action view of the Refresh menu item. Loaders spin its
     * imageView child while they work, and onLoadFinished stops it.
     */
    private View refreshActionItem;

    /**
     * Containers for segment cards; renderSegments empties them and fills them again on every
     * render.
     */
    private LinearLayout scrollableOnwardSegmentList;

    private LinearLayout scrollableReturnSegmentList;

    private View returnTripContainer;

    /**
     * The passenger card as a whole. renderPax fills an inner list found separately and only
     * switches this card to visible.
     */
    private View paxListContainer;

    /**
     * Set in getFlightSegmentView to the expanded layout of the segment that equals the trip's
     * current segment.
     */
    private View segmentToBeScrolledToInitially;

    /**
     * Disclaimer views; onViewCreated switches between the provider table and the plain disclaimer
     * text according to creation source.
     */
    private View tlDisclaimer;

    private View tableRow3;

    private TextView tvDisclaimerText;

    private TextView tvDisclaimerPoint2;

    /**
     * One callbacks object serves both the PNR-reload and the flight-status loader ids, so the
     * userTriggered flag below is shared between them.
     */
    private LoaderManager.LoaderCallbacks<FlightItinerary> flightPnrLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<FlightItinerary>() {

                // Read from the bundle when a loader is created and checked in onLoadFinished. A
                // loader created later overwrites it, whichever id that loader has.
                private boolean userTriggered;

                @Override
                public Loader<FlightItinerary> onCreateLoader(int id, Bundle bundle) {
                    // Stays null for any id other than the two handled below.
                    AsyncTaskLoader<FlightItinerary> loader = null;
                    if (id == ID_LOADER_FLIGHT_PNR_RELOAD) {
                        // Starts the spinner on the refresh action item; onLoadFinished clears it.
                        Animation anim =
                                AnimationUtils.loadAnimation(getActivity(), R.anim.anim_action_refresh);
                        refreshActionItem.findViewById(R.id.imageView).startAnimation(anim);

                        // Defaults to false when the bundle lacks the key, which is the case for
                        // the status load that the booking retrieval chains.
                        userTriggered = bundle.getBoolean(KEY_USER_TRIGGERED, false);
                        final FlightItinerary trip = (FlightItinerary) bundle.getSerializable(KEY_TRIP);
                        // The provider is looked up only when the trip carries a provider id;
                        // without one, the lookup loader gets null as its provider.
                        loader = new FlightPnrFormFragment.FlightPnrLookupLoader(getContext(), trip,
                                trip.getProviderId() != null ? (Provider<FlightItinerary>) ProviderFactory
                                        .getProviderById(getContext(), trip.getProviderId()) : null);
                    } else if (id == ID_LOADER_FLIGHT_STATUS) {
                        Animation anim =
                                AnimationUtils.loadAnimation(getActivity(), R.anim.anim_action_refresh);
                        refreshActionItem.findViewById(R.id.imageView).startAnimation(anim);
                        userTriggered = bundle.getBoolean(KEY_USER_TRIGGERED, false);
                        // Loads the trip taken from the bundle, not mTrip directly.
                        loader = new FlightStatusUpdateLoader(getActivity(),
                                (FlightItinerary) bundle.getSerializable(KEY_TRIP));
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<FlightItinerary> loader,
                        FlightItinerary flightItinerary) {
                    try {
                        // The DAO is fetched before branching. A SQLException from this lookup or
                        // from any later write lands in the catch below, which prints it and skips
                        // the remaining steps.
                        Dao<FlightItinerary, Integer> flightItineraryDao =
                                OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao();
                        // Stops the spinner for both loader ids, whether the result is null or
                        // not.
                        refreshActionItem.findViewById(R.id.imageView).clearAnimation();
                        if (loader.getId() == ID_LOADER_FLIGHT_PNR_RELOAD) {
                            // A null reload result leaves the screen and database as they are. The
                            // toast appears only for APP-created trips when the user pressed
                            // refresh, so automatic refreshes fail silently.
                            if (flightItinerary == null) {
                                if (Itinerary.CreationSource.APP == mTrip.getCreationSource() && userTriggered) {
                                    SuperToast.create(getActivity(), getString(R.string.error_flight_pnr_reload),
                                            3500).show();
                                }
                            } else {
                                // Finds the stored row by PNR; only the first match is considered.
                                FlightItinerary existingFlightItinerary =
                                        flightItineraryDao.queryBuilder().where()
                                                .eq("pnr", flightItinerary.getPnr()).queryForFirst();
                                // Replaces the stored row: the old one is deleted and the new
                                // itinerary is created under mTrip's id. If no row has this PNR,
                                // nothing is written but the screen still re-renders.
                                if (existingFlightItinerary != null) {
                                    flightItineraryDao.delete(existingFlightItinerary);
                                    flightItinerary.setId(mTrip.getId());
                                    flightItineraryDao.create(flightItinerary);
                                }
                                refresh(flightItinerary);
                            }
                        } else if (loader.getId() == ID_LOADER_FLIGHT_STATUS) {
                            // For status updates, mTrip's row is written through the DAO before
                            // the screen re-renders with the loader result; a null result writes
                            // and renders nothing.
                            if (flightItinerary != null) {
                                flightItineraryDao.update(mTrip);
                                refresh(flightItinerary);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoaderReset(Loader<FlightItinerary> loader) {
                }
            };

    /**
     * Used for IXIBOOK trips. Fetches the booking by PNR and provider id, renders it, updates the
     * footer fragment, then chains a flight-status load for the new data.
     */
    private LoaderManager.LoaderCallbacks<FlightItinerary> retrieveBookingLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<FlightItinerary>() {

                // Whether the trip was already cancelled before the fetch, so the cancellation
                // event is tracked only when the state changes.
                private boolean cancelled;

                @Override
                public Loader<FlightItinerary> onCreateLoader(int id, Bundle bundle) {
                    Animation anim =
                            AnimationUtils.loadAnimation(getActivity(), R.anim.anim_action_refresh);
                    refreshActionItem.findViewById(R.id.imageView).startAnimation(anim);
                    FlightItinerary trip = (FlightItinerary) bundle.getSerializable(KEY_TRIP);
                    // Example: a stored trip that is not cancelled sets this to false; if the
                    // fetched booking is cancelled, trackFlightCancellation fires once. If the
                    // stored trip was already cancelled, no event is sent.
                    cancelled = trip.isCanceled();
                    return new RetrieveBookingLoader(getActivity(), trip.getPnr(), trip.getProviderId());
                }

                @Override
                public void onLoadFinished(Loader<FlightItinerary> loader,
                        FlightItinerary flightItinerary) {
                    // A null result only stops the spinner; the data on screen stays as it was.
                    if (flightItinerary == null) {
                        refreshActionItem.findViewById(R.id.imageView).clearAnimation();
                    } else {
                        if (!cancelled && flightItinerary.isCanceled()) {
                            PnrEventsTracker.trackFlightCancellation(getActivity(), flightItinerary);
                        }
                        // refresh sets mTrip to the fetched booking before the chained load below,
                        // so the status loader receives the new data rather than the old.
                        refresh(flightItinerary);

                        // The footer is found by tag; if it is absent, its update is skipped.
                        FlightPnrDetailFooterFragment footerFragment =
                                (FlightPnrDetailFooterFragment) getFragmentManager()
                                        .findFragmentByTag(FlightPnrDetailFooterFragment.TAG2);
                        if (footerFragment != null) {
                            footerFragment.renderFragment(flightItinerary);
                        }

                        // No user-triggered flag is put here, so the chained status load reads
                        // false. The spinner is not cleared on this path; the status callbacks
                        // start it again and clear it when they finish.
                        Bundle args = new Bundle();
                        args.putSerializable(KEY_TRIP, mTrip);
                        getLoaderManager()
                                .restartLoader(ID_LOADER_FLIGHT_STATUS, args, flightPnrLoaderCallbacks)
                                .forceLoad();
                    }
                }

                @Override
                public void onLoaderReset(Loader<FlightItinerary> loader) {
                }
            };

    /**
     * Updates the flight status.
     */
    private static class FlightStatusUpdateLoader extends AsyncTaskLoader<FlightItinerary> {

        /**
         * The loader returns this same object from loadInBackground, so whatever the status helper
         * sets on it reaches onLoadFinished. Being a static nested class, it holds no reference to
         * the fragment.
         */
        private FlightItinerary trip;

        /**
         * Nothing here overrides onStartLoading, so loading begins only through the forceLoad
         * calls that follow each restartLoader in this fragment.
         */
        public FlightStatusUpdateLoader(Context context, FlightItinerary trip) {
            super(context);
            this.trip = trip;
        }

        /**
         * Runs on the loader's background thread.
         */
        @Override
        public FlightItinerary loadInBackground() {
            // Any exception from the status update is swallowed, and the trip is returned as it
            // was handed in, so onLoadFinished still writes and renders it.
            try {
                FlightPNRStatusHelper.updateFlightStatus(trip);
            } catch (Exception e) {
                // The trip is returned unchanged if the status update fails
            }
            return trip;
        }
    }

    /**
     * The only place that sets the TRIP_INFO argument, which onCreate requires.
     */
    public static FlightPnrDetailFragment newInstance(FlightItinerary trip) {
        FlightPnrDetailFragment fragment = new FlightPnrDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(TRIP_INFO, trip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
        // Inflated with no parent because it becomes a menu action view rather than a child of
        // this layout.
        refreshActionItem =
                LayoutInflater.from(getActivity()).inflate(R.layout.action_refresh, null);
        refreshActionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the action view counts as user-triggered, so going offline or a failed
                // APP reload shows a toast.
                refreshTrip(true);
            }
        });
        mTrip = (FlightItinerary) getArguments().getSerializable(TRIP_INFO);
        // The current segment is taken once from the initial trip; later refreshes do not
        // recompute it.
        mCurrentSegment = mTrip.getCurrentTripSegment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.pnr_fragment_flight_pnr_detail, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be cached before renderTrip, which writes into them.
        findAllViewsById(view);
        // Stored data is drawn first and refreshed afterwards. Example: a trip last updated 20
        // minutes ago gives 1,200,000 ms > 900,000, so it refreshes; at 10 minutes it does not,
        // unless it is an IXIBOOK trip, which calls refreshTrip on every view creation.
        renderTrip(mTrip);
        if (mTrip.getCreationSource() == Itinerary.CreationSource.IXIBOOK
                || mTrip.getLastUpdated() == null
                || (System.currentTimeMillis() - mTrip.getLastUpdated().getTime()) > FIFTEEN_MINUTES_MILLIS) {
            refreshTrip();
        }
        // IXIBOOK trips show the disclaimer table with provider text and hide the plain
        // disclaimer; every other source does the reverse. tableRow3 is made visible only in the
        // IXIBOOK branch.
        if (mTrip.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
            tlDisclaimer.setVisibility(View.VISIBLE);
            tableRow3.setVisibility(View.VISIBLE);
            tvDisclaimerText.setVisibility(View.GONE);
            tvDisclaimerPoint2.setText(getString(R.string.booked_via_provider_text, mTrip.getProviderName()));
        } else {
            tlDisclaimer.setVisibility(View.GONE);
            tvDisclaimerText.setVisibility(View.VISIBLE);
            tvDisclaimerText.setText(getString(R.string.disclaimer_lbl) + ": " + getString(R.string.flight_status_disclaimer));
        }
    }

    /**
     * Builds a plain-text message (PNR or Trip ID, route, a "More Info" link), opens a chooser,
     * records an analytics event, then sends the trip through TripSyncHelper on a background
     * AsyncTask. The itinerary needs at least one onward segment, and a return trip needs at least
     * one return segment, because both lists are indexed directly.
     */
    public static void share(final Context context, final FlightItinerary itinerary) {
        StringBuilder messageBuilder = new StringBuilder();
        if (itinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
            messageBuilder.append("Trip ID: ");
        } else {
            messageBuilder.append("PNR ");
        }

        messageBuilder.append(itinerary.getPnr()).append(LineSeparator.SEPARATOR);
        // Route example: onward AAA to BBB and BBB to CCC with a return ending at AAA gives "AAA -
        // CCC - AAA". Intermediate stops are left out.
        messageBuilder.append(itinerary.getOnwardSegments().get(0).getDepartAirportCode())
                .append(" - ").append(itinerary.getOnwardSegments().get(itinerary.getOnwardSegments().size() - 1).getArriveAirportCode());
        if (itinerary.isReturn()) {
            messageBuilder.append(" - ").append(itinerary.getReturnSegments().get(itinerary.getReturnSegments()
            .size() - 1).getArriveAirportCode());
        }
        messageBuilder.append(LineSeparator.SEPARATOR).append(LineSeparator.SEPARATOR).append("More Info: ").append(MyPNRLibUtils.getTrainTripShareUrl(
        itinerary.getPnr()));
        // The subject uses the destination of the last onward segment, so the return leg does not
        // change it.
        String subject =
                "Trip to " + itinerary.getOnwardSegments().get(itinerary.getOnwardSegments().size() - 1)
                        .getDestination();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());
        // When no app can handle the intent, the exception is printed and the method still records
        // the event and runs the sync.
        try {
            context.startActivity(Intent.createChooser(sendIntent, "Share via"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // The event category is the simple class name of the context passed in.
        JalronoTracker.getInstance().trackEvent(context, context.getClass().getSimpleName(), "share_flight_details", "trip", itinerary.getPnr());

        // Runs sendTrip off the main thread; its result is not used, and share returns without
        // waiting.
        AsyncTask<FlightItinerary, Void, Void> synchTask =
                new AsyncTask<FlightItinerary, Void, Void>() {

                    @Override
                    protected Void doInBackground(FlightItinerary... flightItineraries) {
                        final TripSyncHelper tripSyncHelper = new TripSyncHelper(context);
                        tripSyncHelper.sendTrip(flightItineraries[0]);
                        return null;
                    }
                };
        synchTask.execute(itinerary);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the menu already holds, so repeated calls after invalidateOptionsMenu do
        // not add duplicate items.
        menu.clear();
        // Refresh appears for active bookings, or for tracked flights whose segment from onCreate
        // is within its tracking window.
        if ((FlightItinerary.Type.BOOKING == mTrip.getType() && mTrip.isActive())
                || (FlightItinerary.Type.TRACKING == mTrip.getType() && mCurrentSegment
                .isWithinTrackingWindow())) {
            menu.add(Menu.NONE, ID_MENU_REFRESH, ID_MENU_REFRESH, "Refresh").setActionView(
                    refreshActionItem).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // E-ticket and Share are both limited to bookings; tracked flights get neither.
        if (FlightItinerary.Type.BOOKING == mTrip.getType()) {
            menu.add(Menu.NONE, ID_MENU_SHOW_ETICKET, ID_MENU_SHOW_ETICKET, "Show E-Ticket")
                    .setIcon(R.drawable.ic_action_eticket)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (FlightItinerary.Type.BOOKING == mTrip.getType()) {
            menu.add(Menu.NONE, ID_MENU_SHARE, ID_MENU_SHARE, "Share")
                    .setIcon(R.drawable.ic_action_share)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Delete and Cancel depend on the same condition in opposite ways, so exactly one of the
        // two is added. onPrepareOptionsMenu can hide Cancel again.
        if (mTrip.getCreationSource() != Itinerary.CreationSource.IXIBOOK) {
            menu.add(Menu.NONE, ID_MENU_DELETE, ID_MENU_DELETE, "Delete").setIcon(
                    R.drawable.ic_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (mTrip.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
            menu.add(Menu.NONE, ID_MENU_CANCEL, ID_MENU_CANCEL, "Cancel").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh has no branch here; taps on it reach the click listener of its action view.
        int id = item.getItemId();
        boolean handled = true;

        // Without passengers the host is asked for a PNR lookup instead of the e-ticket. The event
        // is recorded even when no callbacks are set.
        if (id == ID_MENU_SHOW_ETICKET) {
            if (mTrip.getPassengers() == null || mTrip.getPassengers().isEmpty()) {
                if (callbacks != null) {
                    callbacks.OnPnrLookupRequired(mTrip);
                }
            } else {
                if (callbacks != null) {
                    callbacks.OnShowETicket(mTrip);
                }
            }
            JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_eticket_flight_trip");
        } else if (id == ID_MENU_DELETE) {
            // delete() only opens a confirmation dialog, so this event is recorded on opening, not
            // on a confirmed deletion.
            delete();
            JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_delete_flight_trip");
        } else if (id == ID_MENU_SHARE) {
            share(getActivity(), mTrip);
            JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_share_flight_trip");
        } else if (id == ID_MENU_CANCEL) {
            if (callbacks != null) {
                callbacks.OnCancelClick(mTrip);
            }
            JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_cancel_flight_trip");
        } else {
            // Unknown ids go to the superclass, whose default result is false.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

    /**
     * Background refresh: when offline it returns quietly without the no-internet toast.
     */
    public void refreshTrip() {
        refreshTrip(false);
    }

    /**
     * IXIBOOK trips retrieve the booking. APP bookings without passengers load flight status, and
     * APP bookings with passengers reload the PNR. APP tracked flights and CASHBACK trips load
     * flight status. Any other source or type does nothing. Offline, only a user-triggered call
     * shows a toast.
     */
    private void refreshTrip(boolean userTriggered) {
        if (!NetworkUtils.isConnected(getActivity())) {
            if (userTriggered) {
                AppUtils.showNoInternetToast(getActivity());
            }
        } else {
            if (Itinerary.CreationSource.IXIBOOK == mTrip.getCreationSource()) {
                Bundle args = new Bundle();
                args.putSerializable(KEY_TRIP, mTrip);
                args.putBoolean(KEY_USER_TRIGGERED, userTriggered);
                getLoaderManager()
                        .restartLoader(ID_LOADER_RETRIEVE_BOOKING, args, retrieveBookingLoaderCallbacks)
                        .forceLoad();
            } else if (Itinerary.CreationSource.APP == mTrip.getCreationSource()) {
                if (mTrip.getType() == FlightItinerary.Type.BOOKING) {
                    if (mTrip.getPassengers() == null || mTrip.getPassengers().isEmpty()) {
                        Bundle args = new Bundle();
                        args.putSerializable(KEY_TRIP, mTrip);
                        args.putBoolean(KEY_USER_TRIGGERED, userTriggered);
                        getLoaderManager()
                                .restartLoader(ID_LOADER_FLIGHT_STATUS, args, flightPnrLoaderCallbacks)
                                .forceLoad();
                    } else {
                        Bundle args = new Bundle();
                        args.putSerializable(KEY_TRIP, mTrip);
                        args.putBoolean(KEY_USER_TRIGGERED, userTriggered);
                        getLoaderManager()
                                .restartLoader(ID_LOADER_FLIGHT_PNR_RELOAD, args, flightPnrLoaderCallbacks)
                                .forceLoad();
                    }
                } else if (mTrip.getType() == FlightItinerary.Type.TRACKING) {
                    Bundle args = new Bundle();
                    args.putSerializable(KEY_TRIP, mTrip);
                    args.putBoolean(KEY_USER_TRIGGERED, userTriggered);
                    getLoaderManager()
                            .restartLoader(ID_LOADER_FLIGHT_STATUS, args, flightPnrLoaderCallbacks)
                            .forceLoad();
                }
            } else if (Itinerary.CreationSource.CASHBACK == mTrip.getCreationSource()) {
                Bundle args = new Bundle();
                args.putSerializable(KEY_TRIP, mTrip);
                args.putBoolean(KEY_USER_TRIGGERED, userTriggered);
                getLoaderManager()
                        .restartLoader(ID_LOADER_FLIGHT_STATUS, args, flightPnrLoaderCallbacks)
                        .forceLoad();
            }
        }
    }

    /**
     * Caches views for later renders. The passenger card found here differs from the inner
     * ll_pax_list that renderPax fills.
     */
    private void findAllViewsById(View view) {
        scrollableOnwardSegmentList =
                (LinearLayout) view.findViewById(R.id.ll_onward_segment_list);
        scrollableReturnSegmentList =
                (LinearLayout) view.findViewById(R.id.ll_return_segment_list);
        paxListContainer = view.findViewById(R.id.cv_pax_list_container);
        returnTripContainer = view.findViewById(R.id.ll_return_trip_cont);
        tableRow3 = view.findViewById(R.id.tableRow3);
        tlDisclaimer = view.findViewById(R.id.tl_disclaimer);
        tvDisclaimerText = (TextView) view.findViewById(R.id.tv_disclaimer_text);
        tvDisclaimerPoint2 = (TextView) view.findViewById(R.id.tv_disclaimer_point_2);
    }

    /**
     * Runs on first display and after every refresh. The parameter hides the field of the same
     * name, but refresh has just set them to the same object.
     */
    private void renderTrip(FlightItinerary mTrip) {
        getActivity().invalidateOptionsMenu(); // Calls onPrepare
        renderSegments(mTrip);
        renderPax(mTrip);
        animateToCurrentSegment();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Cancel item exists only for IXIBOOK trips (see onCreateOptionsMenu), so findItem is
        // called only in that case; the item stays visible only while the trip is active.
        if (mTrip != null && Itinerary.CreationSource.IXIBOOK == mTrip.getCreationSource()) {
            menu.findItem(ID_MENU_CANCEL).setVisible(mTrip.isActive());
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void renderSegments(FlightItinerary flightItinerary) {
        // One way trip.
        scrollableOnwardSegmentList.removeAllViews();
        List<FlightSegment> onwardFlightSegments = flightItinerary.getOnwardSegments();
        // Sorted by FlightSegment's natural order before rows are built, because each row's
        // layover is measured against the row before it.
        Collections.sort(onwardFlightSegments);
        for (int i = 0; i < onwardFlightSegments.size(); i++) {
            LinearLayout row =
                    getFlightSegmentView(i, onwardFlightSegments);
            scrollableOnwardSegmentList.addView(row);
        }
        // The return container is switched to visible only here.
        if (flightItinerary.isReturn()) {
            // Return trip.
            scrollableReturnSegmentList.removeAllViews();
            List<FlightSegment> returnFlightSegments = flightItinerary.getReturnSegments();
            Collections.sort(returnFlightSegments);
            for (int i = 0; i < returnFlightSegments.size(); i++) {
                LinearLayout row =
                        getFlightSegmentView(i, returnFlightSegments);
                scrollableReturnSegmentList.addView(row);
            }
            returnTripContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges each passenger across segments into one row using FlightPax equality. The
     * LinkedHashMap keeps first-seen order, and each entry gathers the set of booking statuses.
     * Example: a passenger CONFIRMED on one segment and CANCELLED on another gets a two-element
     * set and shows "View eTicket".
     */
    private void renderPax(FlightItinerary flightItinerary) {

        // Build PAX - Status Map
        Map<FlightPax, Set<BookingStatus>> passengerStatusMap =
                new LinkedHashMap<FlightPax, Set<BookingStatus>>();
        // Segments without a passenger list add nothing.
        for (FlightSegment segment : flightItinerary.getSegments()) {
            if (segment.getPaxList() != null) {
                for (FlightPax pax : segment.getPaxList()) {
                    if (passengerStatusMap.containsKey(pax)) {
                        passengerStatusMap.get(pax).add(pax.getBookingStatus());
                    } else {
                        Set<BookingStatus> statuses = new HashSet<BookingStatus>();
                        statuses.add(pax.getBookingStatus());
                        passengerStatusMap.put(pax, statuses);
                    }
                }
            }
        }

        // Render PAX - Status Map

        LinearLayout paxListContainer =
                (LinearLayout) this.getView().findViewById(R.id.ll_pax_list);
        paxListContainer.removeAllViews();
        for (Map.Entry<FlightPax, Set<BookingStatus>> pnrEntry : passengerStatusMap.entrySet()) {
            paxListContainer.addView(getPaxRow(pnrEntry.getKey(), pnrEntry.getValue()));
        }
        // When no segment lists passengers, it falls back to the itinerary's passengers and shows
        // names without any status.
        if (paxListContainer.getChildCount() == 0) {
            if (flightItinerary.getPassengers() != null) {
                for (FlightPax pax : flightItinerary.getPassengers()) {
                    paxListContainer.addView(getPaxRow(pax, null));
                }
            }
        }
        // The card becomes visible only once at least one row exists.
        if (paxListContainer.getChildCount() > 0) {
            this.paxListContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null status set gives a name-only row. A set with more than one status shows "View
     * eTicket". A single status shows its text in a color: confirmed, cancelled, or the reference
     * color for any other non-null value.
     */
    private LinearLayout getPaxRow(FlightPax pax, Set<BookingStatus> bookingStatuses) {
        LinearLayout row =
                (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.passenger_row, null);
        TextView passengerInfo = (TextView) row.findViewById(R.id.eticket_passenger_name);
        passengerInfo.setText(pax.getName());
        if (bookingStatuses != null) {
            TextView bookingStatus = (TextView) row.findViewById(R.id.tv_booking_status);
            if (bookingStatuses.size() > 1) {
                new StringBuilder("Pax ").append(pax.getId()).append(" Status: Mixed");
                bookingStatus.setText("View eTicket");
                bookingStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.ixibook_pax_ref_color));
            } else {
                new StringBuilder("Pax ").append(pax.getId()).append(" Status: ")
                        .append(bookingStatuses.iterator().next());
                BookingStatus status = bookingStatuses.iterator().next();
                if (status == BookingStatus.CONFIRMED) {
                    bookingStatus.setText(status.toString());
                    bookingStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.ixibook_pax_cnf_color));
                } else if (status == BookingStatus.CANCELLED) {
                    bookingStatus.setText(status.toString());
                    bookingStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.ixibook_pax_can_color));
                } else if (status != null) {
                    bookingStatus.setText(status.toString());
                    bookingStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.ixibook_pax_ref_color));
                }
            }
        }
        return row;
    }

    /**
     * Measures the target height, starts the view at zero height, and grows it in proportion to
     * interpolatedTime. Example: a 300 px target is 150 px halfway through. On the last frame the
     * height becomes WRAP_CONTENT, so later content changes can still resize it.
     */
    private void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height =
                        interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Uses the platform's long animation duration, the same as collapse.
        a.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        view.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height to zero and sets it GONE on the last
     * frame. Example: 200 px at a quarter of the way gives 200 - 50 = 150 px. Its height stays at
     * the last value set, and expand resets the height before showing the view again.
     */
    private void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        view.startAnimation(a);
    }

    private void animateToCurrentSegment() {
        if (segmentToBeScrolledToInitially != null) {
            int[] locationOnScreen = new int[2];
            segmentToBeScrolledToInitially.getLocationOnScreen(locationOnScreen);
        }
    }

    /**
     * Builds one segment card with a collapsed and an expanded form that replace each other when
     * tapped. The list must already be sorted, since the layover is measured against the element
     * before segmentIndex. The segment equal to the trip's current one starts expanded.
     */
    private LinearLayout getFlightSegmentView(int segmentIndex, List<FlightSegment> flightSegments) {

        LinearLayout row =
                (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.flight_detail_row, null);
        final FlightSegment segment = flightSegments.get(segmentIndex);
        TextView pnr = (TextView) row.findViewById(R.id.tv_segment_pnr);
        // An empty segment PNR hides both the value and its label.
        if (StringUtils.isEmpty(segment.getPnr())) {
            row.findViewById(R.id.tv_segment_pnr_lbl).setVisibility(View.GONE);
            pnr.setVisibility(View.GONE);
        } else {
            pnr.setText(segment.getPnr());
        }
        ((TextView) row.findViewById(R.id.tv_trip_flight_header_date)).setText(DateUtils.formatDate(
                segment.getScheduledDeparture(), "d MMM yyyy", segment.getDepartTimezone()));
        ((TextView) row.findViewById(R.id.tv_trip_flight_header_carrier_no)).setText(
                segment.getAirlineCode() + " " + segment.getFlightNumber());
        ((TextView) row.findViewById(R.id.tv_trip_flight_header_carrier_name)).setText(segment.getAirlineName());
        ((TextView) row.findViewById(R.id.tv_trip_flight_header_org_name)).setText(segment.getOrigin());
        ((TextView) row.findViewById(R.id.tv_trip_flight_header_dst_name)).setText(
                segment.getDestination());

        // A tap on the collapsed form expands the details and collapses the summary.
        final View collapsedLayout = row.findViewById(R.id.cv_collapsed_trip_row);
        final View expandedLayout = row.findViewById(R.id.cv_expanded_trip_row);
        collapsedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                expand(expandedLayout);
                collapse(collapsedLayout);
            }
        });

        expandedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing back is allowed only when the trip has more than one segment, so a
                // single-segment trip stays expanded.
                if (mTrip.getSegments().size() != 1) {
                    expand(collapsedLayout);
                    collapse(expandedLayout);
                }
            }
        });

        // The first row has no layover. Later rows show the gap between the previous updated
        // arrival and this updated departure, but only when both are known and the departure is
        // later. Example: arrival at 10:00 and departure at 12:30 gives a 2 h 30 min gap,
        // formatted by DateUtils.
        if (segmentIndex == 0) {
            row.findViewById(R.id.ll_trip_flight_duration_cont).setVisibility(View.GONE);
        } else {
            FlightSegment previousSegment = flightSegments.get(segmentIndex - 1);
            Date previousTripSegmentArrivalDate = null;
            if (previousSegment != null) {
                previousTripSegmentArrivalDate = previousSegment.getUpdatedArrive();
            }

            Date tripSegmentDepartDate = segment.getUpdatedDepart();

            if (tripSegmentDepartDate != null && previousTripSegmentArrivalDate != null
                    && tripSegmentDepartDate.after(previousTripSegmentArrivalDate)) {
                String flightDuration = DateUtils.formatDurationBetween(previousTripSegmentArrivalDate,
                        tripSegmentDepartDate);
                ((TextView) row.findViewById(R.id.tv_flight_halt_duration)).setText(flightDuration);
            }
        }
        ((TextView) row.findViewById(R.id.tv_expanded_flight_segment_date)).setText(
                DateUtils.formatDate(segment.getScheduledDeparture(), "EEE, d MMM", segment.getDepartTimezone()));
        ((TextView) row.findViewById(R.id.tv_trip_org_code)).setText(segment.getDepartAirportCode());
        ((TextView) row.findViewById(R.id.tv_trip_dst_code)).setText(segment.getArriveAirportCode());
        ((TextView) row.findViewById(R.id.tv_trip_flight_no)).setText(
                segment.getAirlineCode() + " " + segment.getFlightNumber());
        ((TextView) row.findViewById(R.id.tv_flight_name)).setText(segment.getAirlineName());
        TextView departAirportTimeView = (TextView) row.findViewById(R.id.tv_trip_depart_airport_time);
        departAirportTimeView.setText(segment.getDepartTime());
        ((TextView) row.findViewById(R.id.tv_trip_depart_airport_name)).setText(
                segment.getDepartAirport());
        ((TextView) row.findViewById(R.id.tv_trip_depart_terminal)).setText(
                StringUtils.isNotEmpty(segment.getDepartureTerminal()) ? segment.getDepartureTerminal()
                        : getResources().getString(R.string.sample_depart_ter_txt));

        TextView arriveAirportTimeView = (TextView) row.findViewById(R.id.tv_trip_arrive_airport_time);
        TextView arriveAirportTimeSubTitleDay =
                (TextView) row.findViewById(R.id.tv_trip_arrive_airport_time_subtitle_day);
        String arriveAirportTime = segment.getArriveTime();
        // A day marker in parentheses is split off into the subtitle. Example: "01:15 (+1)" shows
        // "01:15" with "+1" as subtitle; the "- 1" drops the space before "(". The string must
        // contain a ")" after the "(", otherwise the substring call throws.
        if (arriveAirportTime.contains("(")) {
            String arriveAirportTimeDay =
                    arriveAirportTime.substring(arriveAirportTime.indexOf("(") + 1,
                            arriveAirportTime.indexOf(")"));
            arriveAirportTime = arriveAirportTime.substring(0, arriveAirportTime.indexOf("(") - 1);
            arriveAirportTimeSubTitleDay.setVisibility(View.VISIBLE);
            arriveAirportTimeSubTitleDay.setText(arriveAirportTimeDay);
        }
        arriveAirportTimeView.setText(arriveAirportTime);
        ((TextView) row.findViewById(R.id.tv_trip_arrive_airport_name)).setText(
                segment.getArriveAirport());
        ((TextView) row.findViewById(R.id.tv_trip_arrive_terminal)).setText(
                StringUtils.isNotEmpty(segment.getArrivalTerminal()) ? segment.getArrivalTerminal()
                        : getResources().getString(R.string.sample_depart_ter_txt));
        ((TextView) row.findViewById(R.id.tv_flight_pnr_segment_origin)).setText(segment.getOrigin());
        ((TextView) row.findViewById(R.id.tv_flight_pnr_segment_dst)).setText(segment.getDestination());
        ((TextView) row.findViewById(R.id.tv_segment_duration)).setText(segment.getDurationPretty());

        TextView status = ((TextView) row.findViewById(R.id.tv_trip_flight_status));
        ImageView planeIcon = ((ImageView) row.findViewById(R.id.iv_plane_icon));

        // A null status text hides the status view; otherwise the label and color come from the
        // same static helpers other screens can call.
        String segmentStatusText = getSegmentStatusText(getContext(), segment);
        if (segmentStatusText != null) {
            status.setText(segmentStatusText);
            status.setTextColor(getSegmentStatusColor(getContext(), segment));
        } else {
            status.setVisibility(View.GONE);
        }

        // Delayed segments get the red plane icon; others keep the layout's icon.
        if (segment.isDelayed()) {
            planeIcon.setImageResource(R.drawable.ic_trip_flight_red);
        }

        // Departure and arrival times use the same color, taken from the flight status and both
        // delay flags.
        departAirportTimeView.setTextColor(MyPNRLibUtils.getFlightStatusColor(getContext(),
                segment.getFlightStatus(), segment.isDepartureDelayed(), segment.isArrivalDelayed()));

        arriveAirportTimeView.setTextColor(MyPNRLibUtils.getFlightStatusColor(getContext(),
                segment.getFlightStatus(), segment.isDepartureDelayed(), segment.isArrivalDelayed()));

        // The baggage button appears only for logged-in users viewing an active segment of a
        // booking that is not cancelled. Its listener uses the segment and booking id of this row.
        if (IxiAuth.getInstance().isLoggedIn() && mTrip.getType() == FlightItinerary.Type.BOOKING
                && segment.isActive() && !mTrip.isCanceled()) {
            row.findViewById(R.id.btn_baggage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaggageInfoDialogFragment.newInstance(mTrip.getBookingId(), segment).show(getFragmentManager(),
                            BaggageInfoDialogFragment.TAG2);
                }
            });
            row.findViewById(R.id.btn_baggage).setVisibility(View.VISIBLE);
        }
        // The matching segment starts expanded, and its expanded view is kept as the scroll
        // target.
        if (mTrip.getCurrentTripSegment().equals(segment)) {
            segmentToBeScrolledToInitially = null;
            expandedLayout.setVisibility(View.VISIBLE);
            collapsedLayout.setVisibility(View.GONE);
            segmentToBeScrolledToInitially = expandedLayout;
        }

        return row;
    }

    /**
     * A soft delete: notify is cleared, the deleted flag is set and the row is updated. If the
     * write fails, both flags are restored and a toast is shown. After a successful write it
     * broadcasts that trips changed, finishes the activity, and syncs the trip in the background
     * if it is a booking.
     */
    private void delete() {
        Dialog dialog = new Dialog(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Are you sure you want to delete this trip?")
                .setTitle("Delete Trip")
                .setCancelable(true)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Kept so the flag can be restored if the database update fails.
                        final boolean notify = mTrip.isNotify();
                        mTrip.setNotify(false);
                        mTrip.setDeleted(true);
                        try {
                            OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao().update(mTrip);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            mTrip.setNotify(notify);
                            mTrip.setDeleted(false);
                            SuperToast.create(getActivity(), "Could not delete this trip. Please try again.",
                                    3500).show();
                            return;
                        }
                        // Lets other screens that listen locally reload their trip lists after the
                        // deletion.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));

                        // The application context is taken before finish(), because the sync task
                        // runs after the activity is gone.
                        final Context appContext = getActivity().getApplicationContext();
                        getActivity().finish();
                        AsyncTask<FlightItinerary, Void, Void> deleteTask =
                                new AsyncTask<FlightItinerary, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(FlightItinerary... flightItineraries) {
                                        final TripSyncHelper tripSyncHelper =
                                                new TripSyncHelper(appContext);
                                        tripSyncHelper.sendTrip(flightItineraries[0]);
                                        return null;
                                    }
                                };

                        // Only bookings are sent to sync; a tracked flight is only marked deleted
                        // locally.
                        if (mTrip.getType() == FlightItinerary.Type.BOOKING) {
                            deleteTask.execute(mTrip);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Method to be called to refresh views inside the Fragment.
     * @param trip
     */
    public void refresh(FlightItinerary trip) {
        mTrip = trip;
        renderTrip(mTrip);
    }

    /**
     * Reduces the passengers' statuses on one segment to a single one. If all are the same, that
     * status is returned; a mixed set returns the first present of PENDING, CONFIRMED, REFUNDED,
     * CANCELLED. Example: {CONFIRMED, CANCELLED} gives CONFIRMED. No passenger list, an empty
     * list, or a mixed set with none of those four gives null.
     */
    private static BookingStatus getBookingStatus(Context context, FlightSegment segment) {
        BookingStatus bookingStatus = null;
        if (segment.getPaxList() != null) {
            Set<BookingStatus> statuses = new HashSet<BookingStatus>();
            for (FlightPax pax : segment.getPaxList()) {
                statuses.add(pax.getBookingStatus());
            }
            if (statuses.size() == 1) {
                bookingStatus = statuses.iterator().next();
            } else if (statuses.contains(BookingStatus.PENDING)) {
                bookingStatus = BookingStatus.PENDING;
            } else if (statuses.contains(BookingStatus.CONFIRMED)) {
                bookingStatus = BookingStatus.CONFIRMED;
            } else if (statuses.contains(BookingStatus.REFUNDED)) {
                bookingStatus = BookingStatus.REFUNDED;
            } else if (statuses.contains(BookingStatus.CANCELLED)) {
                bookingStatus = BookingStatus.CANCELLED;
            }
        }
        return bookingStatus;
    }

    /**
     * IXIBOOK segments are labelled by booking status: CONFIRMED gives the live flight text while
     * the segment is active and "COMPLETED" afterwards, and other statuses give fixed words. A
     * null booking status returns null, which makes callers hide the label. Other sources always
     * use the flight status text. The segment must link back to its itinerary.
     */
    public static String getSegmentStatusText(Context context, FlightSegment segment) {
        String segmentStatus = null;
        if (segment.getFlightItinerary().getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
            final BookingStatus status = getBookingStatus(context, segment);
            if (status != null) {
                switch (status) {
                    case CONFIRMED:
                        segmentStatus = segment.isActive() ? getFlightStatusText(context, segment) : "COMPLETED";
                        break;
                    case CANCELLED:
                        segmentStatus = "CANCELLED";
                        break;
                    case REFUNDED:
                        segmentStatus = "REFUNDED";
                        break;
                    case FAILED:
                        segmentStatus = "FAILED";
                        break;
                    case PENDING:
                        segmentStatus = "PENDING";
                        break;
                    default:
                        break;
                }
            }
        } else {
            segmentStatus = getFlightStatusText(context, segment);
        }
        return segmentStatus;
    }

    /**
     * Mirrors getSegmentStatusText. A null or unlisted booking status gives the light text color;
     * CANCELLED, FAILED and PENDING give red; REFUNDED gives the confirmation color; CONFIRMED,
     * and every non-IXIBOOK segment, take the flight status color.
     */
    public static int getSegmentStatusColor(Context context, FlightSegment segment) {
        int color = 0;
        if (segment.getFlightItinerary().getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
            final BookingStatus status = getBookingStatus(context, segment);
            if (status == null) {
                color = ContextCompat.getColor(context, R.color.app_text_light_black_color);
            } else {
                switch (status) {
                    case CONFIRMED:
                        color = getFlightStatusColor(context, segment);
                        break;
                    case CANCELLED:
                        color = ContextCompat.getColor(context, R.color.red);
                        break;
                    case REFUNDED:
                        color = ContextCompat.getColor(context, R.color.confirmation_color);
                        break;
                    case FAILED:
                        color = ContextCompat.getColor(context, R.color.red);
                        break;
                    case PENDING:
                        color = ContextCompat.getColor(context, R.color.red);
                        break;
                    default:
                        color = ContextCompat.getColor(context, R.color.app_text_light_black_color);
                        break;
                }
            }
        } else {
            color = getFlightStatusColor(context, segment);
        }
        return color;
    }

    /**
     * The tracking window decides first: before it starts the label is "Scheduled", after it ends
     * "Completed". Inside the window the label comes from the live flight status. A missing status
     * gives "Status Unknown" for a trackable segment and null otherwise; enum values without a
     * case also leave null.
     */
    public static String getFlightStatusText(Context context, FlightSegment segment) {
        String status = null;
        if (System.currentTimeMillis() < FlightSegmentUtils.getTrackingStartTime(segment)) {
            status = "Scheduled";
        } else if (System.currentTimeMillis() > FlightSegmentUtils.getTrackingEndTime(segment)) {
            status = "Completed";
        } else {
            FlightStatus flightStatus = segment.getFlightStatus();
            if (flightStatus == null && FlightSegmentUtils.isTrackable(segment)) {
                status = "Status Unknown";
            } else if (flightStatus != null) {
                switch (flightStatus) {
                    case CANCELLED:
                    case DIVERTED:
                    case NOT_OPERATIONAL:
                    case REDIRECTED:
                        // These states show only the status's own message, upper-cased, with no
                        // delay information.
                        status = flightStatus.getMessage().toUpperCase();
                        break;
                    case SCHEDULED:
                        // Before the updated departure only a departure delay counts, and after it
                        // only an arrival delay. A segment that is not delayed, or a moment
                        // exactly at departure, falls through to the on-time label.
                        if (DateUtils.now().before(segment.getUpdatedDepart())) {
                            if (segment.isDepartureDelayed()) {
                                status = "Delayed \u00b7 " + DateUtils.formatMillis(segment.getDepartDelay());
                            }
                        } else if (DateUtils.now().after(segment.getUpdatedDepart())) {
                            if (segment.isArrivalDelayed()) {
                                status = "Delayed \u00b7 " + DateUtils.formatMillis(segment.getArriveDelay());
                            }
                        }
                        if (status == null) {
                            status = "Scheduled \u00b7 On Time";
                        }
                        break;
                    case EN_ROUTE:
                        // In flight, an arrival delay is appended to the status message; without
                        // one, only the message is shown.
                        status = flightStatus.getMessage();
                        if (segment.isArrivalDelayed()) {
                            status += " \u00b7 " + DateUtils.formatMillis(segment.getArriveDelay()) + " delay";
                        }
                        break;
                    case LANDED:
                        String flightStatusText = flightStatus.getMessage();
                        if (segment.isArrivalDelayed()) {
                            status = flightStatusText + " \u00b7 " + DateUtils.formatMillis(segment.getArriveDelay())
                                    + " delay";
                        } else {
                            status = flightStatusText + " \u00b7 On Time";
                        }
                        break;
                    case DATA_NEEDED:
                    case UNKNOWN:
                        status = "Unknown";
                        break;
                }
            }
        }
        return status;
    }

    /**
     * Uses the same time checks as getFlightStatusText: the confirmation color before tracking
     * starts, the light text color after it ends, and in between the shared helper's color for the
     * status and delay flags.
     */
    private static int getFlightStatusColor(Context context, FlightSegment segment) {
        int color = 0;
        if (System.currentTimeMillis() < FlightSegmentUtils.getTrackingStartTime(segment)) {
            color = ContextCompat.getColor(context, R.color.confirmation_color);
        } else if (System.currentTimeMillis() > FlightSegmentUtils.getTrackingEndTime(segment)) {
            color = ContextCompat.getColor(context, R.color.app_text_light_black_color);
        } else {
            color =
                    MyPNRLibUtils.getFlightStatusColor(context, segment.getFlightStatus(),
                            segment.isDepartureDelayed(), segment.isArrivalDelayed());
        }
        return color;
    }

    /**
     * The host sets this to receive menu actions; while it is null those actions only record
     * analytics.
     */
    public void setCallbacks(Callbacks c) {
        this.callbacks = c;
    }

    /**
     * Host hooks for menu actions: a PNR lookup when e-ticket is chosen without passengers, the
     * e-ticket view when passengers exist, and the Cancel item on IXIBOOK trips.
     */
    public interface Callbacks {

        void OnPnrLookupRequired(FlightItinerary trip);

        void OnShowETicket(FlightItinerary trip);

        void OnCancelClick(FlightItinerary trip);
    }
}
