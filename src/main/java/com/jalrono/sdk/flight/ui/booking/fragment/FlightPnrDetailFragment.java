/*
 * Shows one flight itinerary's segments, passengers and disclaimer, and keeps the itinerary
 * current through two loaders. The itinerary arrives serialized in the arguments and is drawn at
 * once by refreshViews. It is then refreshed in the background when the rules in onViewCreated
 * call for it, or when the user taps the refresh action. IXIBOOK trips first run loader 3 for
 * passenger status; its result replaces the itinerary and then starts loader 2 for flight status.
 * APP and CASHBACK trips go to loader 2 directly, subject to the checks in loadItinerary. Each
 * finished load redraws the rows and rebuilds the options menu, whose items pass e-ticket and
 * cancel requests to a TripActionListener.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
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

import com.jalrono.sdk.flight.base.booking.async.ItineraryPaxStatusLoader;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.Constants;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.NetworkConfig;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightPax;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.FlightStatus;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.common.FlightStatusHelper;
import com.jalrono.sdk.flight.ui.detail.BaggageInfoDialogFragment;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flight PNR Details Fragment
 */
public class FlightPnrDetailFragment extends Fragment {

  public static final String TAG = FlightPnrDetailFragment.class.getSimpleName();

  public static final String CANONICAL_NAME = FlightPnrDetailFragment.class.getCanonicalName();

  /**
   * Emptied and refilled by populateSegments with one row per onward segment; the return layout
   * below works the same way for return segments.
   */
  private LinearLayout onwardSegmentsLayout;

  private LinearLayout returnSegmentsLayout;

  /**
   * Made visible by populatePassengers once at least one passenger row has been added.
   */
  private View paxListContainer;

  private View returnTripContainer;

  private View disclaimerLayout;

  private View bookedViaRow;

  private TextView disclaimerText;

  private TextView disclaimerPointTwo;

  /**
   * Set by createSegmentRow to the expanded row of the current trip segment; updateAnchorPosition
   * reads its screen location.
   */
  private View anchorView = null;

  /**
   * The itinerary that every view and loader in this fragment works from; setItinerary replaces
   * the whole object after a passenger-status load.
   */
  private FlightItinerary itinerary;

  /**
   * Taken once in onCreate from the first itinerary and not updated by setItinerary;
   * onCreateOptionsMenu uses it to decide whether a tracking trip gets the refresh action.
   */
  private FlightSegment currentSegment;

  /**
   * Used as the refresh menu item's action view. The loader callbacks spin and stop the image
   * inside it, and its own click listener starts a user-triggered load.
   */
  private View refreshActionView;

  /**
   * May be null; the e-ticket paths check it before calling.
   */
  private TripActionListener actionListener;

  /**
   * Stores the itinerary as a Serializable argument under the key onCreate reads back, so it
   * survives the fragment being rebuilt from its arguments.
   */
  public static final FlightPnrDetailFragment newInstance(FlightItinerary itinerary) {

    FlightPnrDetailFragment fragment = new FlightPnrDetailFragment();
    Bundle args = new Bundle();
    args.putSerializable("com.jalrono.mypnr.TRIP", itinerary);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Without this the system does not call onCreateOptionsMenu or onPrepareOptionsMenu for this
    // fragment.
    setHasOptionsMenu(true);

    // Inflated with no parent because it is attached later as the menu item's action view. Taps on
    // that item therefore reach this view's listener rather than onOptionsItemSelected.
    refreshActionView =
        LayoutInflater.from(getActivity()).inflate(FlightResources.Layout.ifl_action_refresh, null);
    refreshActionView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Marked as user-triggered, so a missing connection shows a toast instead of doing
        // nothing.
        loadItinerary(true);
      }
    });

    Bundle args = getArguments();

    // Precondition: the fragment was created through newInstance, because the arguments must carry
    // the itinerary for this cast to work.
    itinerary = (FlightItinerary) args.getSerializable("com.jalrono.mypnr.TRIP");

    currentSegment = itinerary.getCurrentTripSegment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(FlightResources.Layout.ifl_fragment_flight_pnr_detail, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
    // Cached data is drawn first, so the screen is filled before any network result arrives.
    refreshViews(itinerary);

    Date updatedTime = itinerary.getLastUpdated();
    Itinerary.CreationSource creationSource = itinerary.getCreationSource();

    // refresh bookings always, other trips when never updated or older than 15 minutes
    boolean shouldUpdate =
        Itinerary.CreationSource.IXIBOOK == creationSource
            || updatedTime == null
            || (updatedTime != null && System.currentTimeMillis() - updatedTime.getTime() > 900000L);

    // Example: a tracked trip last updated 20 minutes ago gives 1,200,000 ms, above the 900,000 ms
    // limit, so it refreshes. At 10 minutes it does not, while an IXIBOOK trip refreshes every
    // time.
    if (shouldUpdate) {
      refreshItinerary();
    }

    // IXIBOOK trips show the booked-via row and the provider-name disclaimer and hide the generic
    // status disclaimer; other trips do the reverse.
    if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()) {
      disclaimerLayout.setVisibility(View.VISIBLE);
      bookedViaRow.setVisibility(View.VISIBLE);
      disclaimerText.setVisibility(View.GONE);
      disclaimerPointTwo.setText(getString(FlightResources.Strings.ifl_booked_via_provider_text, itinerary.getProviderName()));
    } else {
      disclaimerLayout.setVisibility(View.GONE);
      disclaimerText.setVisibility(View.VISIBLE);
      String disclaimerHeading = getString(FlightResources.Strings.ifl_disclaimer_lbl);
      String disclaimerPointOne = getString(FlightResources.Strings.ifl_flight_status_disclaimer);
      disclaimerText.setText(disclaimerHeading + ": " + disclaimerPointOne);
    }

    // This is the only place the return container is shown; one-way trips keep the layout's own
    // visibility.
    if (itinerary.isReturn()) {
      returnTripContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shares the trip details through a chooser
   *
   * @param context  The context
   * @param itinerary The itinerary to be shared
   */
  public static void shareItinerary(Context context, FlightItinerary itinerary) {

    // Builds a message such as "PNR X", then a route line like "DEL - BOM", then a blank line and
    // the trips link. A return trip extends the route with its final return arrival, as in "DEL -
    // BOM - DEL". IXIBOOK trips use the label "Trip ID: " instead. Needs at least one onward
    // segment, and return segments whenever isReturn is true.
    StringBuilder message = new StringBuilder();
    if (itinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
      message.append("Trip ID: ");
    } else {
      message.append("PNR ");
    }
    message.append(itinerary.getPnr());
    message.append(Constants.LINE_SEPARATOR);
    message.append(itinerary.getOnwardSegments().get(0).getDepartAirportCode())
        .append(" - ")
        .append(itinerary.getOnwardSegments().get(itinerary.getOnwardSegments().size() - 1).getArriveAirportCode());
    if (itinerary.isReturn()) {
      message.append(" - ").append(itinerary.getReturnSegments().get(itinerary.getReturnSegments().size() - 1).getArriveAirportCode());
    }
    message.append(Constants.LINE_SEPARATOR);
    message.append(Constants.LINE_SEPARATOR);
    message.append("More Info: ").append(CommonUtils.getMyTripsUrl(itinerary.getPnr()));
    // ACTION_SEND with text/plain lets any text-sharing app accept the message; the subject names
    // the destination of the last onward segment.
    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");
    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Trip to " + itinerary.getOnwardSegments().get(itinerary.getOnwardSegments().size() - 1).getDestination());
    sharingIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
    // If no app can handle the chooser, the exception is swallowed and the method carries on.
    try {
      context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    } catch (ActivityNotFoundException ex) {
    }

    // The itinerary is saved through ItineraryStore off the main thread after every share attempt,
    // whether or not a target was picked.
    new AsyncTask<FlightItinerary, Void, Void>() {

      @Override
      protected Void doInBackground(FlightItinerary... params) {

        ItineraryStore store = new ItineraryStore(context);
        store.saveItinerary(params[0]);

        return null;
      }
    }.execute(itinerary);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    super.onCreateOptionsMenu(menu, inflater);

    // The menu passed in is shared, so clearing it also removes items added by the activity or by
    // earlier fragments; only the items added below remain at this point.
    menu.clear();

    // Because && binds tighter than ||, refresh appears for an active booking, or for a tracking
    // trip whose current segment needs tracking. Ids 101 to 105 are the values that
    // onOptionsItemSelected and onPrepareOptionsMenu match on.
    if (FlightItinerary.Type.BOOKING == itinerary.getType() && itinerary.isActive() ||
        FlightItinerary.Type.TRACKING == itinerary.getType() && currentSegment.isTrackingRequired()) {
      menu.add(0, 101, 101, "Refresh")
          .setActionView(refreshActionView)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    if (FlightItinerary.Type.BOOKING == itinerary.getType()) {
      menu.add(0, 102, 102, "Show E-Ticket")
          .setIcon(FlightResources.Drawable.ifl_ic_action_eticket)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    if (FlightItinerary.Type.BOOKING == itinerary.getType()) {
      menu.add(0, 103, 103, "Share")
          .setIcon(FlightResources.Drawable.ifl_ic_action_share)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    // Added for every IXIBOOK trip; onPrepareOptionsMenu then hides it unless the trip is active.
    if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()) {
      menu.add(0, 105, 105, "Cancel")
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Id 101 is not matched below; its action view handles the tap, so any call with that id falls
    // through to super.
    boolean handled = true;

    int id = item.getItemId();

    if (id == 102) {
      if (actionListener != null) {
        actionListener.onShowETicket(itinerary);
      }
    } else if (id == 103) {
      shareItinerary(getActivity(), itinerary);
    } else if (id == 105) {
      actionListener.onCancelRequested(itinerary);
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Starts an itinerary refresh that was not triggered by the user
   */
  public void refreshItinerary() {

    loadItinerary(false);
  }

  /**
   * Picks a loader by creation source. IXIBOOK trips get loader 3, which fetches passenger status
   * by PNR and provider id. APP bookings get loader 2 only while they have no passengers, and APP
   * tracking and CASHBACK trips always get loader 2. Any other source loads nothing.
   */
  private void loadItinerary(boolean isUserTriggered) {

    // When offline, a background refresh does nothing and a user-triggered one shows the
    // no-internet toast.
    if (!NetworkConfig.isNetworkConnected(getActivity())) {
      if (isUserTriggered) {
        CommonUtils.showNoInternetToast(getActivity());
      }
    } else {
      if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()) {
        Bundle pnrLoaderConfig = new Bundle();
        pnrLoaderConfig.putSerializable("KEY_TRIP", itinerary);
        pnrLoaderConfig.putBoolean("KEY_USER_TRIGGERED", isUserTriggered);
        // restartLoader drops any load with the same id and calls onCreateLoader again. forceLoad
        // then starts the background work directly instead of relying on the loader's
        // onStartLoading.
        getLoaderManager().restartLoader(3,
            pnrLoaderConfig, pnrLoaderCallbacks).forceLoad();
      } else if (Itinerary.CreationSource.APP == itinerary.getCreationSource()) {
        if (itinerary.getType() == FlightItinerary.Type.BOOKING) {
          if (itinerary.getPassengers() == null || itinerary.getPassengers().isEmpty()) {
            Bundle tripLoaderConfig = new Bundle();
            tripLoaderConfig.putSerializable("KEY_TRIP", itinerary);
            tripLoaderConfig.putBoolean("KEY_USER_TRIGGERED", isUserTriggered);
            getLoaderManager().restartLoader(2,
                tripLoaderConfig, tripLoaderCallbacks).forceLoad();
          }
        } else if (itinerary.getType() == FlightItinerary.Type.TRACKING) {
          Bundle tripLoaderConfig = new Bundle();
          tripLoaderConfig.putSerializable("KEY_TRIP", itinerary);
          tripLoaderConfig.putBoolean("KEY_USER_TRIGGERED", isUserTriggered);
          getLoaderManager().restartLoader(2,
              tripLoaderConfig, tripLoaderCallbacks).forceLoad();
        }
      } else if(Itinerary.CreationSource.CASHBACK == itinerary.getCreationSource()) {
        Bundle tripLoaderConfig = new Bundle();
        tripLoaderConfig.putSerializable("KEY_TRIP", itinerary);
        tripLoaderConfig.putBoolean("KEY_USER_TRIGGERED", isUserTriggered);
        getLoaderManager().restartLoader(2,
            tripLoaderConfig, tripLoaderCallbacks).forceLoad();
      }
    }
  }

  /**
   * Must run before refreshViews, because populateSegments and populatePassengers write into the
   * views found here.
   */
  private void bindViews(View view) {

    onwardSegmentsLayout = (LinearLayout) view.findViewById(FlightResources.Id.ll_onward_segment_list);
    returnSegmentsLayout = (LinearLayout) view.findViewById(FlightResources.Id.ll_return_segment_list);
    paxListContainer = view.findViewById(FlightResources.Id.cv_pax_list_container);
    returnTripContainer = view.findViewById(FlightResources.Id.ll_return_trip_cont);
    bookedViaRow = view.findViewById(FlightResources.Id.tableRow3);
    disclaimerLayout = view.findViewById(FlightResources.Id.tl_disclaimer);
    disclaimerText = (TextView) view.findViewById(FlightResources.Id.tv_disclaimer_text);
    disclaimerPointTwo = (TextView) view.findViewById(FlightResources.Id.tv_disclaimer_point_2);
  }

  /**
   * Each redraw also invalidates the options menu, so the item rules are applied again to the
   * current itinerary.
   */
  private void refreshViews(FlightItinerary itinerary) {

    getActivity().invalidateOptionsMenu();
    populateSegments(itinerary);
    populatePassengers(itinerary);
    updateAnchorPosition();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {

    if (itinerary != null) {

      // onCreateOptionsMenu adds item 105 for IXIBOOK trips; here it stays visible only while the
      // itinerary is active.
      if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()) {
        MenuItem cancelItem = menu.findItem(105);
        cancelItem.setVisible(itinerary.isActive());
      }

    }
    super.onPrepareOptionsMenu(menu);
  }

  /**
   * Static, so the loader keeps no reference to the fragment. It hands the itinerary to
   * FlightStatusHelper and returns that same object. Any exception is swallowed, so the result is
   * whatever the update left.
   */
  private static final class TripSyncLoader extends AsyncTaskLoader<FlightItinerary> {

    private FlightItinerary itinerary;

    public TripSyncLoader(Context context, FlightItinerary itinerary) {

      super(context);
      this.itinerary = itinerary;
    }

    @Override
    public FlightItinerary loadInBackground() {

      return syncTrip();
    }

    public FlightItinerary syncTrip() {

      try {
        // getContext() on a Loader returns the application context, so the background work holds
        // no activity.
        FlightStatusHelper.updateFlightStatus(getContext(), itinerary);
      } catch (Exception e) {
        // a failed status update leaves the itinerary as it was
      }

      return itinerary;
    }
  }

  /**
   * Callbacks for loader 2. restartLoader calls onCreateLoader, so the refresh icon starts
   * spinning as soon as the load is requested; any id other than 2 gets no loader.
   */
  private LoaderManager.LoaderCallbacks<FlightItinerary> tripLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<FlightItinerary>() {

        @Override
        public Loader<FlightItinerary> onCreateLoader(int id, Bundle args) {

          switch (id) {
            case 2:
              Animation animation =
                  AnimationUtils.loadAnimation(getActivity(), FlightResources.Anim.ifl_action_refresh);
              refreshActionView.findViewById(FlightResources.Id.imageView).startAnimation(animation);
              return new TripSyncLoader(getActivity(), (FlightItinerary) args.getSerializable("KEY_TRIP"));
          }

          return null;
        }

        @Override
        public void onLoadFinished(Loader<FlightItinerary> loader, FlightItinerary itinerary) {

          // Stops the spin started in onCreateLoader, or the one the passenger-status step left
          // running, whatever the result.
          refreshActionView.findViewById(FlightResources.Id.imageView).clearAnimation();
          if (itinerary != null) {
            // Redraws from the fragment's itinerary field rather than from the loader result; a
            // null result skips the redraw.
            refreshViews(FlightPnrDetailFragment.this.itinerary);
          }
        }

        @Override
        public void onLoaderReset(Loader<FlightItinerary> loader) {
        }
      };

  /**
   * Callbacks for loader 3, which is requested only for IXIBOOK trips. They start the same refresh
   * spin and fetch passenger status by the trip's PNR and provider id.
   */
  private LoaderManager.LoaderCallbacks<FlightItinerary> pnrLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<FlightItinerary>() {

        @Override
        public Loader<FlightItinerary> onCreateLoader(int id, Bundle args) {

          Animation animation =
              AnimationUtils.loadAnimation(getActivity(), FlightResources.Anim.ifl_action_refresh);
          refreshActionView.findViewById(FlightResources.Id.imageView).startAnimation(animation);

          FlightItinerary itinerary = (FlightItinerary) args.getSerializable("KEY_TRIP");

          return new ItineraryPaxStatusLoader(getActivity(), itinerary.getPnr(), itinerary.getProviderId());
        }

        @Override
        public void onLoadFinished(Loader<FlightItinerary> loader, FlightItinerary itinerary) {

          // If the load fails, the spin stops here. On success it keeps spinning, because loader
          // 2, started below, clears it when the flight-status update finishes.
          if (itinerary == null) {
            refreshActionView.findViewById(FlightResources.Id.imageView).clearAnimation();
          } else {

            // setItinerary replaces the field and redraws at once. After that, the footer
            // fragment, if present, rebinds its buttons to the new itinerary.
            setItinerary(itinerary);
            FlightFooterFragment frag =
                (FlightFooterFragment) getFragmentManager()
                    .findFragmentByTag(FlightFooterFragment.canonicalName);
            if (frag != null) {
              frag.bindButtons(itinerary);
            }

            // The follow-up flight-status load carries the new itinerary and no user-triggered
            // flag.
            Bundle tripLoaderConfig = new Bundle();
            tripLoaderConfig.putSerializable("KEY_TRIP", FlightPnrDetailFragment.this.itinerary);
            getLoaderManager().restartLoader(2,
                tripLoaderConfig, tripLoaderCallbacks).forceLoad();
          }
        }

        @Override
        public void onLoaderReset(Loader<FlightItinerary> loader) {
        }
      };

  /**
   * Removes the old rows first, so repeated refreshes do not stack duplicates. Each list is then
   * sorted in place by FlightSegment's natural ordering, because createSegmentRow computes the
   * halt time from the previous entry in the list it is given.
   */
  private void populateSegments(FlightItinerary itinerary) {

    onwardSegmentsLayout.removeAllViews();
    returnSegmentsLayout.removeAllViews();

    List<FlightSegment> segments = itinerary.getOnwardSegments();

    Collections.sort(segments);

    for (int i = 0; i < segments.size(); i++) {
      LinearLayout segmentRow = createSegmentRow(i, segments);
      onwardSegmentsLayout.addView(segmentRow);
    }

    // Return rows are built only for return trips, although the return layout is emptied above for
    // every trip.
    if (itinerary.isReturn()) {
      List<FlightSegment> returnSegments = itinerary.getReturnSegments();
      Collections.sort(returnSegments);

      for (int i = 0; i < returnSegments.size(); i++) {
        LinearLayout segmentRow = createSegmentRow(i, returnSegments);
        returnSegmentsLayout.addView(segmentRow);
      }
    }
  }

  /**
   * Runs only for IXIBOOK trips. Passengers from all segments are merged by FlightPax equality
   * into a LinkedHashMap, which keeps first-seen order, together with the set of booking statuses
   * each one holds.
   */
  private void populatePassengers(FlightItinerary itinerary) {

    if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()) {

      // collects every booking status a passenger has across all segments
      Map<FlightPax, Set<FlightPax.BookingStatus>> paxStatusMap = new LinkedHashMap<FlightPax, Set<FlightPax.BookingStatus>>();

      for (FlightSegment segment : itinerary.getSegments()) {

        if (segment.getPaxList() != null) {
          for (FlightPax pax : segment.getPaxList()) {
            if (paxStatusMap.containsKey(pax)) {
              paxStatusMap.get(pax).add(pax.getBookingStatus());
            } else {
              Set<FlightPax.BookingStatus> statusSet = new HashSet<FlightPax.BookingStatus>();
              statusSet.add(pax.getBookingStatus());
              paxStatusMap.put(pax, statusSet);
            }
          }
        }
      }

      // Looked up through getView on each call, so the fragment's view must already exist.
      LinearLayout paxList = (LinearLayout) getView().findViewById(FlightResources.Id.ll_pax_list);
      paxList.removeAllViews();

      for (Map.Entry<FlightPax, Set<FlightPax.BookingStatus>> paxStatusEntry : paxStatusMap.entrySet()) {

        LinearLayout paxRow =
            (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                FlightResources.Layout.ifl_passenger_row, null);
        TextView paxName = (TextView) paxRow.findViewById(FlightResources.Id.eticket_passenger_name);
        paxName.setText(paxStatusEntry.getKey().getName());

        TextView statusTextView = (TextView) paxRow.findViewById(FlightResources.Id.tv_booking_status);

        // Example: a passenger confirmed on the onward flight and cancelled on the return has two
        // statuses, so the row shows a "View eTicket" link instead of a single status.
        if (paxStatusEntry.getValue().size() > 1) {
          statusTextView.setText("View eTicket");
          statusTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              if (actionListener != null) {
                actionListener.onShowETicket(FlightPnrDetailFragment.this.itinerary);
              }
            }
          });
          statusTextView.setTextColor(getResources().getColor(FlightResources.Color.ifl_ixibook_pax_ref_color));
        } else {
          // With a single status, confirmed and cancelled get their own colours, matched
          // case-insensitively by code; any other status uses the reference colour.
          FlightPax.BookingStatus status = paxStatusEntry.getValue().iterator().next();
          if (status.getCode().equalsIgnoreCase(FlightPax.BookingStatus.CONFIRMED.getCode())) {
            statusTextView.setText(status.toString());
            statusTextView.setTextColor(getResources().getColor(FlightResources.Color.ifl_ixibook_pax_cnf_color));
          } else if (status.getCode().equalsIgnoreCase(FlightPax.BookingStatus.CANCELLED.getCode())) {
            statusTextView.setText(status.toString());
            statusTextView.setTextColor(getResources().getColor(FlightResources.Color.ifl_ixibook_pax_can_color));
          } else {
            statusTextView.setText(status.toString());
            statusTextView.setTextColor(getResources().getColor(FlightResources.Color.ifl_ixibook_pax_ref_color));
          }
        }

        paxList.addView(paxRow);
      }

      // If no segment has a passenger list, the map is empty, no rows are added and the card's
      // visibility is left unchanged.
      if (paxList.getChildCount() > 0) {
        paxListContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Measures the view's natural height, sets its height to zero, then grows it to that height over
   * the system's long animation time. Example: with a target of 400 px, the height at
   * interpolatedTime 0.25 is 100. On the final frame the height goes back to WRAP_CONTENT, so
   * later content changes can still resize the row.
   */
  private void expandView(final View view) {

    view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    final int targetHeight = view.getMeasuredHeight();

    // The height is zeroed before the view is made visible, so it does not flash at full size for
    // one frame.
    view.getLayoutParams().height = 0;
    view.setVisibility(View.VISIBLE);
    Animation a = new Animation() {

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {

        view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {

        return true;
      }
    };
    a.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
    view.startAnimation(a);
  }

  /**
   * Shrinks the view from its last measured height to zero and sets it to GONE on the final frame.
   * Example: from 400 px, the height at interpolatedTime 0.75 is 400 - 300 = 100. The height keeps
   * its last value, and expandView resets it to zero before the next expansion.
   */
  private void collapseView(final View view) {

    final int initialHeight = view.getMeasuredHeight();

    Animation a = new Animation() {

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {

        if (interpolatedTime == 1) {
          view.setVisibility(View.GONE);
        } else {
          view.getLayoutParams().height =
              (initialHeight - (int) (initialHeight * interpolatedTime));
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

  private void updateAnchorPosition() {

    if (anchorView != null) {
      int[] location = new int[2];
      anchorView.getLocationOnScreen(location);
    }
  }

  /**
   * Creates the row view for a segment
   *
   * @param index    position of the segment in the list
   * @param segments the segments of one direction of the trip
   */
  private LinearLayout createSegmentRow(int index, List<FlightSegment> segments) {

    // Inflated with no parent; populateSegments adds it to the onward or return layout.
    LinearLayout segmentRow =
        (LinearLayout) LayoutInflater.from(getActivity()).inflate(FlightResources.Layout.ifl_flight_detail_row, null);
    final String dateFormat = "d MMM yyyy";
    FlightSegment segment = segments.get(index);

    TextView pnrTextView = (TextView) segmentRow.findViewById(FlightResources.Id.tv_segment_pnr);

    // A segment without its own PNR hides both the label and the value.
    if (StringUtils.isNullOrEmpty(segment.getPnr())) {
      segmentRow.findViewById(FlightResources.Id.tv_segment_pnr_lbl).setVisibility(View.GONE);
      pnrTextView.setVisibility(View.GONE);
    } else {
      pnrTextView.setText(segment.getPnr());
    }

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_flight_header_date))
        .setText(DateUtils.formatDate(segment.getScheduledDeparture(), dateFormat,
            segment.getDepartTimezone()));

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_flight_header_carrier_no)).setText(segment
        .getAirlineCode() + " " + segment.getFlightNumber());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_flight_header_carrier_name))
        .setText(segment.getAirlineName());

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_flight_header_org_name))
        .setText(segment.getOrigin());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_flight_header_dst_name))
        .setText(segment.getDestination());

    final View collapsedRow = segmentRow.findViewById(FlightResources.Id.cv_collapsed_trip_row);
    final View expandedRow = segmentRow.findViewById(FlightResources.Id.cv_expanded_trip_row);

    // Tapping a collapsed row swaps it for the expanded one by animating both views at the same
    // time.
    collapsedRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        expandView(expandedRow);
        collapseView(collapsedRow);
      }
    });

    expandedRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // When the itinerary has exactly one segment, taps on the expanded row are ignored, so the
        // row stays open.
        if (itinerary.getSegments().size() != 1) {
          expandView(collapsedRow);
          collapseView(expandedRow);
        }
      }
    });

    // The first segment in a direction has no layover, so its halt section is hidden. Later
    // segments show the gap from the previous segment's updated arrival to this one's updated
    // departure; for example, 10:00 to 12:30 gives a gap of two and a half hours for DateUtils to
    // format. If either time is missing, or departure is not after arrival, the halt text is left
    // unset.
    if (index == 0) {
      segmentRow.findViewById(FlightResources.Id.ll_trip_flight_duration_cont).setVisibility(View.GONE);
    } else {
      Date prevSegmentArrival = null;
      FlightSegment prevSegment = segments.get(index - 1);
      if (prevSegment != null) {
        prevSegmentArrival = prevSegment.getUpdatedArrive();
      }
      Date startTime = segment.getUpdatedDepart();
      if (startTime != null && prevSegmentArrival != null && startTime.after(prevSegmentArrival)) {
        String haltTime = DateUtils.formatDurationBetween(prevSegmentArrival, startTime);
        ((TextView) segmentRow.findViewById(FlightResources.Id.tv_flight_halt_duration))
            .setText(haltTime);
      }
    }

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_expanded_flight_segment_date))
        .setText(DateUtils.formatDate(segment.getScheduledDeparture(), "EEE, d MMM",
            segment.getDepartTimezone()));

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_org_code)).setText(segment
        .getDepartAirportCode());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_dst_code)).setText(segment
        .getArriveAirportCode());

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_flight_no)).setText(segment
        .getAirlineCode() + " " + segment.getFlightNumber());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_flight_name)).setText(segment.getAirlineName());

    TextView departTime =
        ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_depart_airport_time));
    departTime.setText(segment.getDepartTime());

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_depart_airport_name)).setText(segment
        .getDepartAirport());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_depart_terminal))
        .setText(StringUtils.isNotBlank(segment.getDepartureTerminal())
            ? segment.getDepartureTerminal()
            : getResources().getString(FlightResources.Strings.ifl_sample_terminal_txt));

    TextView arrivalTime =
        ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_arrive_airport_time));

    TextView arrivalTimeSubtitleDay = ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_arrive_airport_time_subtitle_day));

    // a day offset in brackets after the arrival time is shown separately
    String arriveTime = segment.getArriveTime();
    // Expects one separator character before the bracket. Example: "10:30 (+1)" gives arrivalDay
    // "+1" and arriveTime "10:30", and shows the subtitle.
    if (arriveTime.contains("(")) {
      String arrivalDay = arriveTime.substring(arriveTime.indexOf("(") + 1, arriveTime.indexOf(")"));
      arriveTime = arriveTime.substring(0, arriveTime.indexOf("(") - 1);
      arrivalTimeSubtitleDay.setVisibility(View.VISIBLE);
      arrivalTimeSubtitleDay.setText(arrivalDay);
    }
    arrivalTime.setText(arriveTime);

    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_arrive_airport_name)).setText(segment
        .getArriveAirport());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_arrive_terminal))
        .setText(StringUtils.isNotBlank(segment.getArrivalTerminal())
            ? segment.getArrivalTerminal()
            : getResources().getString(FlightResources.Strings.ifl_sample_terminal_txt));


    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_flight_pnr_segment_origin)).setText(segment
        .getOrigin());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_flight_pnr_segment_dst)).setText(segment
        .getDestination());
    ((TextView) segmentRow.findViewById(FlightResources.Id.tv_segment_duration)).setText(segment
        .getDurationPretty());

    TextView flightStatusTextView =
        ((TextView) segmentRow.findViewById(FlightResources.Id.tv_trip_flight_status));

    ImageView planeIcon = ((ImageView) segmentRow.findViewById(FlightResources.Id.iv_plane_icon));

    // For IXIBOOK trips, a segment whose passengers all share one status that is not CONFIRMED
    // shows that status. Cancelled becomes "Booking <status>" in the layout's colour; anything
    // else gets the reference colour. Mixed statuses, or all passengers confirmed, set nothing
    // here.
    if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()) {
      if (segment.getPaxList() != null) {
        Set<FlightPax.BookingStatus> alternateBookingStatusSet = new HashSet<FlightPax.BookingStatus>();
        for (FlightPax pax : segment.getPaxList()) {
          alternateBookingStatusSet.add(pax.getBookingStatus());
        }

        if (alternateBookingStatusSet.size() == 1) {

          FlightPax.BookingStatus status = alternateBookingStatusSet.iterator().next();
          if (status.getCode().equalsIgnoreCase(FlightPax.BookingStatus.CANCELLED.getCode())) {
            flightStatusTextView.setText("Booking " + status.toString());
            flightStatusTextView.setVisibility(View.VISIBLE);
          } else if (!status.getCode().equalsIgnoreCase(FlightPax.BookingStatus.CONFIRMED.getCode())) {
            flightStatusTextView.setText(status.toString());
            flightStatusTextView.setVisibility(View.VISIBLE);
            flightStatusTextView.setTextColor(getResources().getColor(FlightResources.Color.ifl_ixibook_pax_ref_color));
          }
        }

      }
    }

    // The flight-status chain runs only if the text is still empty, so a booking status set above
    // takes precedence. The checks go in order: cancelled itinerary, tracked segment without delay
    // info, arrival delay, departure delay, any known status other than U, and finally Scheduled
    // or Completed based on time.
    if (StringUtils.isNullOrEmpty(flightStatusTextView.getText().toString())) {
      if (itinerary.isCanceled()) {
        flightStatusTextView.setText("Cancelled");
        flightStatusTextView.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.C)));
      } else if (segment.isDelayInfoAvailable() != null && !segment.isDelayInfoAvailable() && segment.isTrackingRequired()) {
        flightStatusTextView.setText("Status Not Available");
        flightStatusTextView.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.U)));
      } else if (segment.isArrivalDelayed()) {
        flightStatusTextView.setText("Arrival delayed by " + segment.getArriveDelay());
        flightStatusTextView.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.DN)));
        arrivalTime.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.DN)));
        arrivalTimeSubtitleDay.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.DN)));
        planeIcon.setImageResource(FlightResources.Drawable.ifl_ic_trip_flight_red);
      } else if (segment.isDepartureDelayed()) {
        flightStatusTextView.setText("Departure delayed by " + segment.getDepartDelay());
        flightStatusTextView.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.DN)));
        departTime.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.DN)));
        planeIcon.setImageResource(FlightResources.Drawable.ifl_ic_trip_flight_red);
      } else if (segment.getFlightStatus() != null && segment.getFlightStatus() != FlightStatus.U) {
        flightStatusTextView.setText(segment.getFlightStatus().getStatusMessage());
        flightStatusTextView.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(segment.getFlightStatus())));
      } else {
        // A future updated departure shows "Scheduled", and an inactive segment shows "Completed".
        // Otherwise the text stays empty but still gets the S colour.
        if (segment.getUpdatedDepart() != null && segment.getUpdatedDepart().getTime() > System.currentTimeMillis()) {
          flightStatusTextView.setText("Scheduled");
        } else if (!segment.isActive()) {
          flightStatusTextView.setText("Completed");
        }
        flightStatusTextView.setTextColor(ContextCompat.getColor(getActivity(), FlightStatusHelper.getStatusColor(FlightStatus.S)));
      }
    }

    // Baggage info is offered only on active segments of bookings that are not cancelled; on other
    // segments the button keeps its layout visibility.
    if (itinerary.getType() == FlightItinerary.Type.BOOKING && segment.isActive() && !itinerary.isCanceled()) {
      segmentRow.findViewById(FlightResources.Id.btn_baggage).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          BaggageInfoDialogFragment
              .createForBooking(itinerary.getBookingId(), segment)
              .show(getFragmentManager(), BaggageInfoDialogFragment.CLASS_NAME);
        }
      });

      segmentRow.findViewById(FlightResources.Id.btn_baggage).setVisibility(View.VISIBLE);
    }

    // The row of the current trip segment, matched with equals, opens expanded and becomes the
    // anchor view.
    if (itinerary.getCurrentTripSegment().equals(segment)) {
      anchorView = null;

      expandedRow.setVisibility(View.VISIBLE);
      collapsedRow.setVisibility(View.GONE);

      anchorView = expandedRow;
    }

    return segmentRow;
  }

  /**
   * Needs the views from bindViews because it redraws immediately; currentSegment is not
   * recomputed here.
   */
  public void setItinerary(FlightItinerary itinerary) {

    this.itinerary = itinerary;
    refreshViews(this.itinerary);
  }

  /**
   * Not saved with the fragment's state, so a fragment the system recreates starts with no
   * listener until the host sets one again.
   */
  public void setActionListener(TripActionListener actionListener) {

    this.actionListener = actionListener;
  }

  /**
   * Implemented by the host to handle the e-ticket and cancel menu actions and the e-ticket link
   * in passenger rows.
   */
  public interface TripActionListener {

    void onShowETicket(FlightItinerary itinerary);

    void onCancelRequested(FlightItinerary itinerary);
  }
}
