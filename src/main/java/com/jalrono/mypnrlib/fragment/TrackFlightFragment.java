/*
 * Lists the flights carrying one flight number and saves a tapped flight as a trip. newInstance
 * stores the list in the arguments. onCreateView reads it into a field and titles the toolbar, and
 * onViewCreated, which runs afterwards, binds that field to the nested adapter in the order given.
 * A tap converts the flight to an itinerary keyed by its pnr. It then either reports a live stored
 * itinerary to the TripOperations host, or replaces any stored row with the new itinerary, logs
 * analytics, broadcasts the change and notifies the host.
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
import com.jalrono.mypnrlib.helper.FlightDetailHelper;
import com.jalrono.mypnrlib.interfaces.TripOperations;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackFlightFragment extends Fragment {
    public static final String TAG = TrackFlightFragment.class.getSimpleName();
    public static final String TAG2 = TrackFlightFragment.class.getCanonicalName();

    private static final String KEY_FLIGHT_DETAILS = "KEY_FLIGHT_DETAILS";

    /**
     * Filled in onCreateView and read in onViewCreated, so the adapter setup depends on
     * onCreateView having run first.
     */
    private List<FlightDetail> flightDetailList;
    private ListView lvFlightDetail;
    private TripOperations callbacks;
    private FlightDetail selectedFlight;

    /**
     * The list must be an ArrayList, because the cast used to put it in the Bundle throws
     * ClassCastException for other List types.
     */
    public static TrackFlightFragment newInstance(List<FlightDetail> flightDetailList) {
        TrackFlightFragment trackFlightFragment = new TrackFlightFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_FLIGHT_DETAILS, (ArrayList<FlightDetail>) flightDetailList);
        trackFlightFragment.setArguments(args);
        return trackFlightFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is resolved once, trying the target fragment, parent fragment and activity in
        // that order; if none implements TripOperations, the callback calls below are skipped.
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
        View view = inflater.inflate(R.layout.fragment_track_flight, null);
        initViews(view);

        flightDetailList = (ArrayList<FlightDetail>) getArguments().getSerializable(KEY_FLIGHT_DETAILS);
        setupToolbar(view, flightDetailList);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list keeps the order it was passed in; nothing here sorts it.
        final TrackFlightAdapter trackFlightAdapter = new TrackFlightAdapter(getActivity(), flightDetailList);
        lvFlightDetail.setAdapter(trackFlightAdapter);
        lvFlightDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedFlight = trackFlightAdapter.getItem(position);
                // The flight is converted first so that its pnr can serve as the database lookup
                // key.
                FlightItinerary flightItinerary = FlightDetailHelper.toFlightItinerary(selectedFlight);
                try {
                    Dao<FlightItinerary, Integer> dao = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao();
                    FlightItinerary dbFlightItinerary = dao.queryBuilder().where().eq("pnr", flightItinerary.getPnr()).queryForFirst();
                    // A stored itinerary that is neither deleted nor invalid means the flight is
                    // already tracked, so the stored copy goes to the host and nothing is written.
                    if (dbFlightItinerary != null && !dbFlightItinerary.isDeleted() && dbFlightItinerary.isValid()) {

                        if (callbacks != null) {
                            callbacks.onTripAlreadyExists(dbFlightItinerary);
                        }

                        return;
                    }
                    // The save time is stamped only on the save path, just before the row is
                    // written.
                    flightItinerary.setLastUpdated(new Date());
                    // A deleted or invalid row with the same pnr is removed first, so the new
                    // itinerary replaces it rather than sitting beside it.
                    if (dbFlightItinerary != null) {
                        dao.delete(dbFlightItinerary);
                    }
                    dao.create(flightItinerary);

                    // These run only after create succeeds. A SQLException from any query, delete
                    // or create skips them, is printed and is shown to the user as a short message.
                    FlurryAgent.logEvent("new_flight_added");
                    PnrEventsTracker.trackFlightTripAddition(flightItinerary);

                    // Receivers registered for this action through LocalBroadcastManager are told
                    // that the saved trips changed; no extras are sent.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));

                    if (callbacks != null) {
                        callbacks.onNewTripAdded(flightItinerary);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Could not save this flight", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void initViews(View view) {
        lvFlightDetail = (ListView) view.findViewById(R.id.lv_flight_detail);

    }

    /**
     * Back navigation pops the fragment back stack. The title joins the airline name, the airline
     * code without asterisks and the flight number from the first flight, so code AB* and number
     * 123 end the title with AB 123. The subtitle is that flight's scheduled departure day and
     * short month, and a null or empty list leaves the layout's text.
     */
    private void setupToolbar(View view, List<FlightDetail> flightDetailList) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        if (flightDetailList != null && !flightDetailList.isEmpty()) {
            FlightDetail flightDetail = flightDetailList.get(0);
            toolbar.setTitle(flightDetail.getAirlineDetail().getAirlineName() + " " +
                    flightDetail.getAirlineDetail().getAirlineCode().replaceAll("\\*", "") +
                    " " + flightDetail.getFlightNumber());
            toolbar.setSubtitle(DateUtils.formatDate(flightDetail.getScheduledDeparture(), "dd MMM"));
        }
    }

    /**
     * Row adapter for the flights; the 0 resource id is not used because getView inflates its own
     * row. Item ids come from ArrayAdapter, so each row's id is its position.
     */
    private static class TrackFlightAdapter extends ArrayAdapter<FlightDetail> {
        public TrackFlightAdapter(Context context, List<FlightDetail> detailList) {
            super(context, 0, detailList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused, and every field in it is filled again from the current
            // flight.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.pnr_row_track_flight, null);
            }
            FlightDetail flightDetail = getItem(position);

            TextView tvDepartAirport = (TextView) convertView.findViewById(R.id.tv_depart_airport);
            // Rows name the departure and arrival cities by city code.
            tvDepartAirport.setText(flightDetail.getDepartAirportDetail().getCityCode());

            TextView tvArrivalAirport = (TextView) convertView.findViewById(R.id.tv_arrival_airport);
            tvArrivalAirport.setText(flightDetail.getArriveAirportDetail().getCityCode());

            TextView tvDepartTime = (TextView) convertView.findViewById(R.id.tv_depart_time);
            // Times are formatted as HH:mm in each airport's own time zone region, so departure
            // and arrival are both local times.
            tvDepartTime.setText(DateUtils.formatDate(flightDetail.getScheduledDeparture(), "HH:mm",
                    flightDetail.getDepartAirportDetail().getTimeZoneRegionName()));

            TextView tvArrivalTime = (TextView) convertView.findViewById(R.id.tv_arrive_time);
            tvArrivalTime.setText(DateUtils.formatDate(flightDetail.getScheduledArrival(), "HH:mm",
                    flightDetail.getArriveAirportDetail().getTimeZoneRegionName()));

            TextView tvFlightStatus = (TextView) convertView.findViewById(R.id.tv_flight_status);
            // Status text and color come from the helpers. The color depends on the status and on
            // departure or arrival delay, and the delay line takes its own text and color.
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
