/*
 * Lists the flights found for one route, sorted by departure, and lets the user turn a tapped
 * flight into a saved trip. A static factory packs the flight list into the fragment arguments.
 * onCreateView reads the list back, titles the toolbar, sorts the list and binds it to the nested
 * adapter, whose rows show airline, flight number, times and status. On a tap, the click listener
 * looks for a matching itinerary in the ORMLite database and reports an existing live one through
 * the TripOperations host. Otherwise it replaces any stored row with the same key by a new
 * itinerary, logs analytics and broadcasts that the trips changed.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.common.PnrEventsTracker;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.helper.FlightDetailHelper;
import com.jalrono.mypnrlib.interfaces.TripOperations;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackFlightByRouteFragment extends Fragment {

    public static final String TAG = TrackFlightByRouteFragment.class.getSimpleName();
    public static final String TAG2 = TrackFlightByRouteFragment.class.getCanonicalName();

    /**
     * Argument key under which newInstance stores the flight list and onCreateView reads it back.
     */
    private static final String KEY_TRACK_FLIGHT_DATA = "KEY_TRACK_FLIGHT_DATA";

    private ListView flightNumberList;
    private TripOperations callbacks;
    private FlightDetail selectedFlight;

    /**
     * The list is cast to ArrayList so it can be stored as Serializable; passing any other List
     * implementation throws ClassCastException here.
     */
    public static TrackFlightByRouteFragment newInstance(List<FlightDetail> flightDetails) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_TRACK_FLIGHT_DATA, (ArrayList<FlightDetail>) flightDetails);
        TrackFlightByRouteFragment fragment = new TrackFlightByRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host is resolved once, trying the target fragment, then the parent fragment, then
        // the activity, and the first that implements TripOperations wins. If none does, callbacks
        // stays null and every later callback call is skipped by its null check.
        if (callbacks == null) {
            if (getTargetFragment() instanceof TripOperations) {
                callbacks = (TripOperations) getTargetFragment();
            } else if (getParentFragment() instanceof TripOperations) {
                callbacks = (TripOperations) getParentFragment();
            } else if (getActivity() instanceof TripOperations) {
                callbacks = (TripOperations) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_fragment_track_flight_form_step2, null);
        findAllViewsById(view);

        // Requires the fragment to have been built through newInstance; without arguments,
        // getArguments returns null and this line throws.
        ArrayList<FlightDetail> flightDetailsList = (ArrayList<FlightDetail>) getArguments().getSerializable(KEY_TRACK_FLIGHT_DATA);

        // The toolbar is set up before the sort below, so its title and subtitle come from the
        // first flight in the order the list was passed in.
        setupToolBar(view, flightDetailsList);

        // The list taken from the arguments is sorted in place. A flight whose scheduled departure
        // is earlier comes first; when scheduled departures are equal, updated departure times
        // decide. Both getters must return non-null dates or compare throws.
        Collections.sort(flightDetailsList, new Comparator<FlightDetail>() {
            @Override
            public int compare(FlightDetail lhs, FlightDetail rhs) {

                int scheduledOrder = lhs.getScheduledDeparture().compareTo(rhs.getScheduledDeparture());
                if (scheduledOrder != 0) {
                    return scheduledOrder;
                }
                return lhs.getUpdatedDepartTime().compareTo(rhs.getUpdatedDepartTime());
            }
        });

        // The adapter wraps the sorted list itself, so row positions follow the sort order.
        final FlightAdapter flightAdapter = new FlightAdapter(getActivity(), flightDetailsList);
        flightNumberList.setAdapter(flightAdapter);
        flightNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The flight is taken by position from the adapter; row ids are always 0 and are
                // not used here.
                selectedFlight = flightAdapter.getItem(position);
                FlightItinerary flightItinerary = null;
                // Builds the lookup key by joining, with no separators, the airline code, flight
                // number, departure and arrival airport codes and the scheduled departure as
                // ddMMyyyy. For example, code XY, number 123 and airports AAA and BBB give
                // XY123AAABBB followed by the eight date digits.
                String pnr = selectedFlight.getAirlineDetail().getAirlineCode() + selectedFlight.getFlightNumber() + selectedFlight.getDepartAirportDetail().getCode() +
                        selectedFlight.getArriveAirportDetail().getCode() + new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(selectedFlight.getScheduledDeparture());
                // A SQLException in this lookup is only printed; flightItinerary stays null and
                // the code goes on to the save path.
                try {
                    flightItinerary = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao()
                            .queryBuilder().where().eq("pnr", pnr).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Only a stored itinerary that is neither deleted nor invalid counts as already
                // tracked; it is handed to the host and nothing is written.
                if (flightItinerary != null && !flightItinerary.isDeleted() && flightItinerary.isValid()) {

                    if (callbacks != null) {
                        callbacks.onTripAlreadyExists(flightItinerary);
                    }
                    return;
                }

                // From here the flight is saved. The converted itinerary carries its own pnr,
                // which the next query uses instead of the key built above.
                final FlightItinerary newFlightItinerary = FlightDetailHelper.toFlightItinerary(selectedFlight);
                newFlightItinerary.setLastUpdated(new Date());
                Dao<FlightItinerary, Integer> dao = null;
                try {
                    dao = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao();
                    // An existing row with the same pnr, such as a deleted or invalid one, is
                    // removed before create so the new itinerary replaces it rather than sitting
                    // beside it.
                    FlightItinerary dbFlightItinerary = dao.queryBuilder().where().eq("pnr", newFlightItinerary.getPnr()).queryForFirst();
                    if (dbFlightItinerary != null) {
                        dao.delete(dbFlightItinerary);
                    }
                    dao.create(newFlightItinerary);

                    // Analytics, the broadcast and the callback run only after create succeeds. A
                    // SQLException skips all of them and is shown to the user as a short message.
                    FlurryAgent.logEvent("new_flight_added");
                    PnrEventsTracker.trackFlightTripAddition(newFlightItinerary);

                    // Receivers registered for this action with LocalBroadcastManager learn that
                    // the stored trips changed; the intent carries no extras.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));

                    if (callbacks != null) {
                        callbacks.onNewTripAdded(newFlightItinerary);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Could not save this flight", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }

    /**
     * Back navigation pops the fragment back stack. The title shows the departure and arrival city
     * codes and the subtitle shows the scheduled departure day and short month, all taken from the
     * first flight. A null or empty list leaves the toolbar text as the layout sets it.
     */
    private void setupToolBar(View view, List<FlightDetail> flightDetails) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        if (flightDetails != null && !flightDetails.isEmpty()) {
            FlightDetail flightDetail = flightDetails.get(0);
            toolbar.setTitle(flightDetail.getDepartAirportDetail().getCityCode() + " - " + flightDetail.getArriveAirportDetail().getCityCode());
            toolbar.setSubtitle(DateUtils.formatDate(flightDetail.getScheduledDeparture(), "dd MMM"));
        }
    }

    public void findAllViewsById(View view) {
        flightNumberList = (ListView) view.findViewById(R.id.lv_flight_number);
    }


    /**
     * Row adapter over the flight list; the 0 resource id passed to the superclass is not used
     * because getView inflates its own row layout.
     */
    private static class FlightAdapter extends ArrayAdapter<FlightDetail> {


        public FlightAdapter(Context context, List<FlightDetail> detailList) {
            super(context, 0, detailList);
        }

        /**
         * Every row reports id 0, so item ids cannot tell rows apart; callers go by position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is, and every view in it is looked up and filled
            // again, so nothing from a previous flight stays on screen.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.pnr_row_track_flight_flight_number, null);
            }
            FlightDetail flightDetail = getItem(position);

            ImageView ivAirlineLogo = (ImageView) convertView.findViewById(R.id.iv_airline_logo);

            // The airline logo URL is built from the airline code by UrlBuilder, and Picasso loads
            // it asynchronously into the row's image view using the application context.
            Picasso.with(getContext().getApplicationContext())
                    .load(UrlBuilder.getAirlineLogoUrl(getContext(), flightDetail.getAirlineDetail().getAirlineCode()))
                    .into(ivAirlineLogo);

            TextView tvFlightAirline = (TextView) convertView.findViewById(R.id.tv_flight_airline);
            tvFlightAirline.setText(flightDetail.getAirlineDetail().getAirlineName());

            TextView tvFlightId = (TextView) convertView.findViewById(R.id.tv_flight_number);
            // Asterisks are stripped from the airline code before the flight number is appended,
            // so code AB* with number 123 shows as AB 123.
            tvFlightId.setText(flightDetail.getAirlineDetail().getAirlineCode().replaceAll("\\*", "")
                    + " " + flightDetail.getFlightNumber());

            TextView tvDepartTime = (TextView) convertView.findViewById(R.id.tv_depart_time);
            // Departure and arrival times are shown as HH:mm in the time zone region of the
            // airport concerned, so each one is local to its own airport.
            tvDepartTime.setText(DateUtils.formatDate(flightDetail.getScheduledDeparture(), "HH:mm",
                    flightDetail.getDepartAirportDetail().getTimeZoneRegionName()));

            TextView tvArrivalTime = (TextView) convertView.findViewById(R.id.tv_arrive_time);
            tvArrivalTime.setText(DateUtils.formatDate(flightDetail.getScheduledArrival(), "HH:mm",
                    flightDetail.getArriveAirportDetail().getTimeZoneRegionName()));

            TextView tvFlightStatus = (TextView) convertView.findViewById(R.id.tv_flight_status);
            // Status text and its color come from the helper and utility classes. The color
            // depends on the flight status and on whether departure or arrival is delayed, and the
            // delay line gets its own text and color.
            tvFlightStatus.setText(FlightDetailHelper.getFlightStatusText(getContext(), flightDetail));
            tvFlightStatus.setTextColor(MyPNRLibUtils.getFlightStatusColor(getContext(), flightDetail.getFlightStatus(),
                    flightDetail.isDepartureDelayed(), flightDetail.isArrivalDelayed()));

            TextView tvFlightDelay = (TextView) convertView.findViewById(R.id.tv_flight_delay);
            tvFlightDelay.setText(FlightDetailHelper.getDelayText(getContext(), flightDetail));
            tvFlightDelay.setTextColor(FlightDetailHelper.getDelayTextColor(getContext(), flightDetail));
            return convertView;
        }
    }

}
