/*
 * Shows a list of flights leaving or reaching one airport, sorted by scheduled time, and turns a
 * tapped flight into a saved trip. newInstance packs the flight list and the operation into
 * arguments. onCreateView unpacks them, sets the column headers and toolbar title, sorts the list
 * and binds it to the inner Adapter. A tap builds a key from airline, flight number, airports and
 * departure date, then looks that key up in the itinerary table. It then either stores a new
 * itinerary and notifies analytics, a local broadcast and the TripOperations host, or reports the
 * existing trip to that host.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.common.PnrEventsTracker;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.entity.TrackFlightOperation;
import com.jalrono.mypnrlib.helper.FlightDetailHelper;
import com.jalrono.mypnrlib.interfaces.TripOperations;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeparturesArrivalsListFragment extends Fragment {

    public static final String TAG = DeparturesArrivalsListFragment.class.getSimpleName();
    public static final String TAG2 = DeparturesArrivalsListFragment.class.getCanonicalName();

    /**
     * Argument keys under which newInstance stores the flight list and operation and onCreateView
     * reads them back.
     */
    private static final String KEY_TRACK_FLIGHT_DATA = "KEY_TRACK_FLIGHT_DATA";
    private static final String KEY_TRACK_FLIGHT_OPERATION = "KEY_TRACK_FLIGHT_OPERATION";

    private List<FlightDetail> flightDetails;
    private TrackFlightOperation operation;
    /**
     * Host that receives new-trip and existing-trip events. It is chosen once in onCreate and
     * stays null if no candidate implements TripOperations, in which case those events are
     * skipped.
     */
    private TripOperations callbacks;

    private ListView flightList;
    private TextView tvDepartArrivalTimeHeader;
    private TextView tvOriginDestHeader;

    /**
     * The list is cast to ArrayList so the Bundle can store it as Serializable; passing any other
     * List type throws ClassCastException here.
     */
    public static DeparturesArrivalsListFragment newInstance(List<FlightDetail> flightDetails,
            TrackFlightOperation operation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TRACK_FLIGHT_DATA, (ArrayList<FlightDetail>) flightDetails);
        bundle.putSerializable(KEY_TRACK_FLIGHT_OPERATION, operation);
        DeparturesArrivalsListFragment fragment = new DeparturesArrivalsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lookup order is target fragment, then parent fragment, then activity. The first one that
        // implements TripOperations wins, so a target fragment takes priority over the host
        // activity.
        if (callbacks == null) {
            if (getTargetFragment() instanceof TripOperations) {
                callbacks = (TripOperations) getTargetFragment();
            }
            else if (getParentFragment() instanceof TripOperations) {
                callbacks = (TripOperations) getParentFragment();
            }
            else if (getActivity() instanceof TripOperations) {
                callbacks = (TripOperations) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_departures_arrivals_list, null);

        findAllViewsById(view);

        // Without arguments, operation stays null, so neither the header branch nor the sort
        // branch below runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            flightDetails = (ArrayList<FlightDetail>) bundle.getSerializable(KEY_TRACK_FLIGHT_DATA);
            operation = (TrackFlightOperation) bundle.getSerializable(KEY_TRACK_FLIGHT_OPERATION);
        }

        // Runs before sorting, so the toolbar title comes from the first flight in the order the
        // list was passed in.
        setupToolBar(view);

        // Take-off mode orders flights by scheduled departure and shows each destination; landing
        // mode below mirrors this with arrival time and origin.
        if (operation == TrackFlightOperation.STATUS_BY_TAKE_OFF) {
            tvDepartArrivalTimeHeader.setText("Departs");
            tvOriginDestHeader.setText("To");

            // Sorts ascending by scheduled departure; Collections.sort is stable, so flights with
            // equal times keep their passed-in order. The sort reorders the argument list in
            // place, and the adapter shows that same list.
            Collections.sort(flightDetails, new Comparator<FlightDetail>() {
                @Override public int compare(FlightDetail first, FlightDetail second) {
                    if (first.getScheduledDeparture().before(second.getScheduledDeparture())) {
                        return -1;
                    } else if (first.getScheduledDeparture().after(second.getScheduledDeparture())) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        else if (operation == TrackFlightOperation.STATUS_BY_LANDING) {
            tvDepartArrivalTimeHeader.setText("Arrives");
            tvOriginDestHeader.setText("From");

            // Same ordering as above, keyed on scheduled arrival instead.
            Collections.sort(flightDetails, new Comparator<FlightDetail>() {
                @Override public int compare(FlightDetail first, FlightDetail second) {
                    if (first.getScheduledArrival().before(second.getScheduledArrival())) {
                        return -1;
                    } else if (first.getScheduledArrival().after(second.getScheduledArrival())) {
                        return 1;
                    }
                    return 0;
                }
            });
        }


        // The adapter also gets the operation, so each row picks the same origin or destination
        // field and time as the headers.
        final Adapter adapter = new Adapter(getActivity(), flightDetails, operation);
        flightList.setAdapter(adapter);
        flightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The trip key joins airline code, flight number, departure and arrival airport
                // codes and the departure date as ddMMyyyy, with no separators. For example, code
                // XY, flight 101, from AAA to BBB gives XY101AAABBB followed by eight date digits.
                FlightDetail flightDetail = (FlightDetail) adapter.getItem(position);
                FlightItinerary flightItinerary = null;

                // check whether the trip already exists
                String pnr = flightDetail.getAirlineDetail().getAirlineCode() + flightDetail.getFlightNumber()
                        + flightDetail.getDepartAirportDetail().getCode()
                        + flightDetail.getArriveAirportDetail().getCode()
                        + new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightDetail.getScheduledDeparture());

                // A failed lookup is only logged and leaves flightItinerary null, so the tap falls
                // through to creating a new trip.
                try {
                    flightItinerary = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao()
                            .queryBuilder().where().eq("pnr", pnr).queryForFirst();
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }

                // A stored row that is soft-deleted or no longer valid counts as absent, so it is
                // replaced rather than reported as existing.
                if (flightItinerary == null || flightItinerary.isDeleted() || !flightItinerary.isValid()) {
                    // The new itinerary is stamped with the current time as its last update before
                    // it is inserted.
                    FlightItinerary itinerary = FlightDetailHelper.toFlightItinerary(flightDetail);
                    itinerary.setLastUpdated(new Date());

                    try {
                        Dao<FlightItinerary, Integer> flightItineraryDao =
                                OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao();

                        // Delete old if exists.
                        FlightItinerary existingItinerary = flightItineraryDao.queryBuilder().where()
                                .eq("pnr", itinerary.getPnr()).queryForFirst();
                        // Removes the first stored row with this pnr, the same stale one tested
                        // above, before the new row is inserted.
                        if (existingItinerary != null) {
                            flightItineraryDao.delete(existingItinerary);
                        }

                        // Analytics, broadcast and callback run only after create succeeds. If any
                        // DAO call throws, none of them happen and a short message tells the user.
                        flightItineraryDao.create(itinerary);
                        FlurryAgent.logEvent("new_flight_added");
                        PnrEventsTracker.trackFlightTripAddition(itinerary);
                        // Other screens that listen through LocalBroadcastManager for this action
                        // can reload their trip lists; the broadcast stays within this app's
                        // process.
                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
                        if (callbacks != null) {
                            callbacks.onNewTripAdded(itinerary);
                        }
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Could not save this flight", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // An existing valid trip is left untouched; the host alone decides what to
                    // show.
                    if (callbacks != null) {
                        callbacks.onTripAlreadyExists(flightItinerary);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Must run before any other use of the three views, since they are assigned only here from the
     * inflated layout.
     */
    public void findAllViewsById(View view) {
        flightList = (ListView) view.findViewById(R.id.lv_flights_list);
        tvDepartArrivalTimeHeader = (TextView) view.findViewById(R.id.tv_depart_arrival_header);
        tvOriginDestHeader = (TextView) view.findViewById(R.id.tv_origin_dest_header);
    }

    private void setupToolBar(View parent) {
        Toolbar toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        // Back navigation pops the top entry of the fragment manager's back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // With no flights, the toolbar keeps its layout title; the back action above is still
        // wired.
        if (flightDetails == null || flightDetails.isEmpty()) {
            return;
        }

        // The airport code in the title comes from the first flight and is upper-cased, so bbb
        // becomes BBB.
        FlightDetail flightDetail = flightDetails.get(0);
        if (operation == TrackFlightOperation.STATUS_BY_TAKE_OFF) {
            toolbar.setTitle("Departures from " + flightDetail.getDepartAirportDetail().getCode().toUpperCase());
        }
        else if (operation == TrackFlightOperation.STATUS_BY_LANDING) {
            toolbar.setTitle("Arrivals at " + flightDetail.getArriveAirportDetail().getCode().toUpperCase());
        }
    }

    /**
     * Binds one row per FlightDetail; which fields a row shows depends on the operation passed in,
     * matching the headers set in onCreateView.
     */
    private class Adapter extends ArrayAdapter<FlightDetail> {

        private TrackFlightOperation operation;

        public Adapter(Context context, List<FlightDetail> flightDetails, TrackFlightOperation operation) {
            // Resource id 0 is passed because getView inflates the row layout itself and never
            // uses the ArrayAdapter default view.
            super(context, 0, flightDetails);
            this.operation = operation;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new view is inflated only when none is offered, and its texts
            // are then overwritten for this flight below.
            if (convertView == null) {
                convertView = LayoutInflater.from
                        (getActivity()).inflate(R.layout.item_departures_arrivals_list, null);
            }

            TextView tvAirline = (TextView) convertView.findViewById(R.id.tv_flight_airline);
            TextView tvFlightNumber = (TextView) convertView.findViewById(R.id.tv_flight_number);
            TextView tvOriginDest = (TextView) convertView.findViewById(R.id.tv_origin_dest);
            TextView tvDepartArrivalTime = (TextView) convertView.findViewById(R.id.tv_depart_arrival_time);
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            TextView tvDelay = (TextView) convertView.findViewById(R.id.tv_delay);

            final FlightDetail item = getItem(position);
            tvAirline.setText(item.getAirlineDetail().getAirlineName());
            // Asterisks are stripped from the airline code, so code XY* with flight 101 shows as
            // XY 101.
            tvFlightNumber.setText(item.getAirlineDetail().getAirlineCode().replaceAll("\\*", "") + " " + item.getFlightNumber());

            // Times are formatted as HH:mm in the time zone of the airport where the event
            // happens: the departure airport for take-off, the arrival airport for landing.
            if (operation == TrackFlightOperation.STATUS_BY_TAKE_OFF) {
                tvOriginDest.setText(item.getArriveAirportDetail().getCode());
                tvDepartArrivalTime.setText(DateUtils.formatDate(item.getScheduledDeparture(), "HH:mm",
                        item.getDepartAirportDetail().getTimeZoneRegionName()));
            }
            else if (operation == TrackFlightOperation.STATUS_BY_LANDING) {
                tvOriginDest.setText(item.getDepartAirportDetail().getCode());
                tvDepartArrivalTime.setText(DateUtils.formatDate(item.getScheduledArrival(), "HH:mm",
                        item.getArriveAirportDetail().getTimeZoneRegionName()));
            }

            // The status text color depends on the flight status and both delay flags; the delay
            // text and its color come from the helper separately.
            tvStatus.setText(FlightDetailHelper.getFlightStatusText(getContext(), item));
            tvStatus.setTextColor(MyPNRLibUtils.getFlightStatusColor(getActivity(), item.getFlightStatus(), item.isDepartureDelayed(),
                    item.isArrivalDelayed()));

            tvDelay.setText(FlightDetailHelper.getDelayText(getContext(), item));
            tvDelay.setTextColor(FlightDetailHelper.getDelayTextColor(getContext(), item));

            return convertView;
        }
    }
}
