/*
 * Shows a titled list of the user's trips as cards that scroll either sideways or downward.
 * newInstance packs the settings into arguments, onViewCreated reads them back, configures the
 * RecyclerView and click handlers, then restarts a loader that fetches the trip list. When loading
 * finishes, the result passes through ItineraryProcessor into a new nested adapter, and the
 * fragment's parent container is hidden if nothing is left. Item clicks read the same trips field
 * the loader callback fills, so row positions and list indices line up, and they forward to a
 * listener set through setListener.
 */
package com.jalrono.sdk.flight.ui.searchform.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.booking.async.FetchTripListLoader;
import com.jalrono.sdk.flight.base.itinerary.ItineraryProcessor;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.booking.BookingStatus;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.FlightStatus;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.booking.adapter.FlightTripListAdapter;
import com.jalrono.sdk.flight.ui.common.ItemClickSupport;
import com.jalrono.sdk.flight.ui.common.FlightStatusHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UpcomingTripsFragment extends Fragment {

    public static final String CANONICAL_NAME = UpcomingTripsFragment.class.getCanonicalName();
    public static final String TAG = UpcomingTripsFragment.class.getSimpleName();
    
    /**
     * Overwritten in onViewCreated when arguments exist; if they lack KEY_ORIENTATION the field
     * becomes null, which the layout code below treats as vertical and the adapter treats as
     * neither orientation.
     */
    private Orientation orientation = Orientation.HORIZONTAL;
    private Mode mode;
    /**
     * A value of -1 means no cap; any other value is handed to the adapter, which shows at most
     * that many trips.
     */
    private int limit = -1;

    /**
     * Holds the processed list from the latest load and is shared with the item click handler,
     * which indexes it by adapter position.
     */
    private List<Itinerary> trips;
    private RecyclerView recyclerView;

    private TripActionListener listener;

    private LoaderManager.LoaderCallbacks<List<Itinerary>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Itinerary>>() {
        @Override
        public Loader<List<Itinerary>> onCreateLoader(int id, Bundle args) {
            // Started by restartLoader in onViewCreated, which also forces the fetch so data
            // arrives without waiting for a content change.
            return new FetchTripListLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Itinerary>> loader, List<Itinerary> data) {
            // The parent container is made visible again on every non-empty result, so a reload
            // can restore a section an earlier empty result had hidden.
            if (data != null && !data.isEmpty()) {

                ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
                // Processing can still yield null or an empty list from non-empty raw data, hence
                // the second check before building the adapter.
                trips = ItineraryProcessor.process(getActivity(), data);
                if (trips != null && trips.size() > 0) {
                    // A fresh adapter is built on each load with the orientation and limit read
                    // from the arguments.
                    recyclerView.setAdapter(new TripListAdapter(getActivity(), trips, orientation, limit));
                } else {
                    ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
                }
            } else {
                ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Itinerary>> loader) {

        }
    };;

    /**
     * Settings travel in the arguments Bundle under the same keys onViewCreated reads, so a
     * fragment recreated by the system gets them back; both enums are serializable.
     */
    public static UpcomingTripsFragment newInstance(Orientation orientation, Mode mode, int limit, String title) {
        UpcomingTripsFragment fragment = new UpcomingTripsFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_ORIENTATION", orientation);
        args.putSerializable("KEY_MODE", mode);
        args.putInt("KEY_LIMIT", limit);
        args.putString("KEY_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ifl_fragment_horizontal_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Default header text, used when there are no arguments or no KEY_TITLE entry.
        String title = "Upcoming Trips";

        Bundle args = getArguments();
        if (args != null) {
            orientation = (Orientation) args.getSerializable("KEY_ORIENTATION");
            mode = (Mode) args.getSerializable("KEY_MODE");
            limit = args.getInt("KEY_LIMIT", -1);
            title = args.getString("KEY_TITLE", title);
        }

        TextView headerText = (TextView) view.findViewById(R.id.tv_header_text);
        headerText.setText(title);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Turning off nested scrolling keeps this list from taking scroll gestures from an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager;
        // Any value other than HORIZONTAL, including null, gives a vertical list.
        if (orientation == Orientation.HORIZONTAL) {
             layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);

        ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View view) {
                // Clicks can only reach here after a load has set an adapter, so trips is filled
                // by then.
                Itinerary trip = trips.get(position);
                if (trip != null && listener != null) {
                    listener.onTripClicked(trip);
                }
            }
        });

        view.findViewById(R.id.btn_view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewAll();
                }
            }
        });

        // Restarting loader id 1 drops any earlier loader with that id, so every new view triggers
        // a fresh fetch rather than reusing cached data.
        getLoaderManager()
                .restartLoader(1, null, loaderCallbacks)
                .forceLoad();

    }

    /**
     * May be called with null or left unset; both click handlers check for null before calling.
     */
    public void setListener (TripActionListener listener){
        this.listener = listener;
    }

    /**
     * Binds processed itineraries into trip cards, sizing cards for the orientation and capping
     * the row count by limit.
     */
    private static final class TripListAdapter extends RecyclerView.Adapter<TripListAdapter.TripViewHolder> {

        private Context context;
        private List<Itinerary> trips;
        private Orientation orientation;
        private int limit;

        public TripListAdapter(Context context, List<Itinerary> trips, Orientation orientation, int limit) {
            this.context = context;
            this.trips = trips;
            this.orientation = orientation;
            this.limit = limit;
        }

        @Override
        public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ifl_row_trip, parent, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (orientation == Orientation.HORIZONTAL) {
                // With more than one card shown, each is 87% of the width value from getScreenSize
                // so the next card peeks in; for 1080 that is (int) 939.6 = 939. With one card,
                // for example limit 1, it spans the width minus 16dp.
                if (trips.size() > 1 && getItemCount() > 1) {
                    int screenWidth = CommonUtils.getScreenSize(parent.getContext())[0];
                    layoutParams.width = (int) (screenWidth * 0.87f);
                } else {
                    layoutParams.width = CommonUtils.getScreenSize(parent.getContext())[0] - CommonUtils.dpToPx(parent.getContext(), 16);

                }
            }
            // MarginLayoutParamsCompat sets the end margin so the 8dp gap lands on the correct
            // side in right-to-left layouts too.
            MarginLayoutParamsCompat.setMarginEnd(layoutParams, CommonUtils.dpToPx(context, 8));
            view.setLayoutParams(layoutParams);
            return new TripViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TripViewHolder holder, int position) {

            // Applied on every bind because holders are recycled; position 0 must reset a margin a
            // later row may have left on the same view.
            if (orientation == Orientation.VERTICAL) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.topMargin = position > 0 ? CommonUtils.dpToPx(holder.itemView.getContext(), 8) : 0;
            }

            Itinerary itinerary = trips.get(position);

            // Only FlightItinerary entries fill the card; other itinerary types leave the holder's
            // views as inflated or as last bound.
            if (itinerary instanceof FlightItinerary) {

                FlightItinerary flightItinerary = (FlightItinerary) itinerary;

                holder.flightTypeIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.originCode.setVisibility(View.VISIBLE);
                holder.destCode.setVisibility(View.VISIBLE);

                // Status precedence: a TO_BE_CANCELLED booking wins, then an inactive trip shows
                // CANCELLED or COMPLETED, and only active trips get the live segment status.
                if (flightItinerary.getBookingStatus() != null &&
                        flightItinerary.getBookingStatus() == BookingStatus.TO_BE_CANCELLED) {

                    holder.statusText.setText(flightItinerary.getBookingStatus().toString());
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.ifl_red));

                } else if (!itinerary.isActive()) {

                    if (itinerary.isCanceled()) {
                        holder.statusText.setText("CANCELLED");
                        holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.ifl_cancel_color));
                    } else {
                        holder.statusText.setText("COMPLETED");
                        // Completed trips reuse the colour FlightStatusHelper gives for
                        // FlightStatus.S.
                        holder.statusText.setTextColor(ContextCompat.getColor(context, FlightStatusHelper.getStatusColor(FlightStatus.S)));
                    }
                } else {

                    FlightTripListAdapter.showFlightStatus(context, holder.statusText, flightItinerary.getCurrentTripSegment());
                }
                // append the delay duration when the status only says "delayed"
                if (holder.statusText.getText().toString().equalsIgnoreCase("delayed")) {
                    // Departure delay is preferred; arrival delay is shown only when departure is
                    // not delayed. The comparison above is case-insensitive, so it matches however
                    // showFlightStatus cased the word.
                    if (flightItinerary.getCurrentTripSegment().isDepartureDelayed()) {
                        holder.statusText.append(" \u2022 " + flightItinerary.getCurrentTripSegment().getDepartDelay().toUpperCase());
                    } else if (flightItinerary.getCurrentTripSegment().isArrivalDelayed()) {
                        holder.statusText.append(" \u2022 " + flightItinerary.getCurrentTripSegment().getArriveDelay().toUpperCase());
                    }
                }

                // Today and tomorrow show a relative word plus the current segment's departure
                // time; other dates show only the journey date formatted with the pattern d MMM.
                if (DateUtils.isToday(flightItinerary.getJourneyDate())) {
                    holder.dateText.setText("Today at " + flightItinerary.getCurrentTripSegment().getDepartTime());
                } else if (DateUtils.isTomorrow(flightItinerary.getJourneyDate())) {
                    holder.dateText.setText("Tomorrow at " + flightItinerary.getCurrentTripSegment().getDepartTime());
                } else {
                    holder.dateText.setText(flightItinerary.getJourneyDateStr("d MMM"));
                }

                // The onward segment list must be non-empty: get(0) would throw on an empty list.
                // With a single segment, origin and destination come from the same segment.
                List<FlightSegment> onwardSegments = flightItinerary.getOnwardSegments();
                FlightSegment originFlightSegment = onwardSegments.get(0);
                FlightSegment destFlightSegment = onwardSegments.get(onwardSegments.size() - 1);

                String destImageUrl = ImageUtils.buildAirportImageUrl(destFlightSegment.getArriveAirportCode(), ImageUtils.Transform.THUMB);
                // Picasso shows the placeholder until the destination airport thumbnail loads, and
                // cancels an earlier request on the same ImageView when a recycled holder is
                // rebound.
                Picasso.with(context)
                        .load(destImageUrl)
                        .placeholder(R.drawable.ifl_placeholder_trip_portrait)
                        .into(holder.destinationImage);

                holder.originCode.setText(originFlightSegment.getDepartAirportCode());
                holder.destCode.setText(destFlightSegment.getArriveAirportCode());

                // Without a destination name the booking's PNR is used as the card title.
                if (destFlightSegment.getDestination() != null) {
                    holder.titleText.setText("Trip to " + destFlightSegment.getDestination());
                } else {
                    holder.titleText.setText(flightItinerary.getPnr());
                }

                // Prefers airline code plus flight number, such as AB 123; with a code but no
                // number it shows airline name then code; with no code, just the airline name.
                if (StringUtils.isNotEmpty(originFlightSegment.getAirlineCode()) && StringUtils.isNotEmpty(originFlightSegment.getFlightNumber())) {
                    holder.detailsText.setText(originFlightSegment.getAirlineCode() + " " + originFlightSegment.getFlightNumber());
                } else if (StringUtils.isNotEmpty(originFlightSegment.getAirlineCode())) {
                    holder.detailsText.setText(originFlightSegment.getAirlineName() + " " + originFlightSegment.getAirlineCode());
                } else {
                    holder.detailsText.setText(originFlightSegment.getAirlineName());
                }
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 for no list, the full size when limit is -1, otherwise the smaller of
            // limit and size: limit 3 with 5 trips gives 3, limit 10 with 5 trips gives 5.
            if (trips == null) {
                return 0;
            } else {
                if (limit == -1) {
                    return trips.size();
                } else {
                    if(limit<trips.size()) {
                        return limit;
                    } else {
                        return trips.size();
                    }
                }
            }
        }

        /**
         * Looks up every view of the ifl_row_trip layout once; views this list never uses are
         * hidden here, and onBindViewHolder shows the flight-specific ones.
         */
        static final class TripViewHolder extends RecyclerView.ViewHolder {


            CardView mainView;
            LinearLayout menuView;
            TextView titleText;
            TableLayout table;
            TextView detailsText;
            TextView dateText;
            ImageView alarmIcon;
            TextView statusText;
            ImageButton shareButton;
            ImageButton backButton;
            TextView originCode;
            TextView destCode;
            TextView noUpcomingView;
            View headerLayout;
            TextView previousTripsLabel;
            ImageView headerArrow;
            ImageView arrowIcon;
            ImageView flightTypeIcon;

            View progressSpinner;
            ImageView destinationImage;
            TextView statusFill;

            public TripViewHolder(View itemView) {
                super(itemView);

                noUpcomingView = (TextView) itemView.findViewById(R.id.tv_no_upcoming_view);
                headerLayout = itemView.findViewById(R.id.cv_header_layout);
                previousTripsLabel = (TextView) itemView.findViewById(R.id.tv_previous_trips_labels);
                headerArrow = (ImageView) itemView.findViewById(R.id.iv_list_header_arrow);
                mainView = (CardView) itemView.findViewById(R.id.cv_main_view);
                menuView = (LinearLayout) itemView.findViewById(R.id.ll_menu_view);
                titleText = (TextView) itemView.findViewById(R.id.tv_trip_title);
                flightTypeIcon = (ImageView) itemView.findViewById(R.id.iv_flight_type_icon);
                progressSpinner = itemView.findViewById(R.id.progress_spinner);
                statusFill = (TextView) itemView.findViewById(R.id.status_fill);
                detailsText = (TextView) itemView.findViewById(R.id.tv_trip_details);
                dateText = (TextView) itemView.findViewById(R.id.tv_trip_date);
                destinationImage = (ImageView) itemView.findViewById(R.id.iv_trip_destination_img);
                table = (TableLayout) itemView.findViewById(R.id.tableLayout1);
                alarmIcon = (ImageView) itemView.findViewById(R.id.iv_alarm);
                statusText = (TextView) itemView.findViewById(R.id.tv_trip_booking_status);
                shareButton = (ImageButton) itemView.findViewById(R.id.ib_share_action);
                backButton = (ImageButton) itemView.findViewById(R.id.ib_back_action);
                originCode = (TextView) itemView.findViewById(R.id.tv_origin_airport_code);
                destCode = (TextView) itemView.findViewById(R.id.tv_dest_airport_code);
                arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);

                // Hidden once at creation; binding never shows these again, so they stay hidden
                // across recycling.
                noUpcomingView.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                menuView.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.GONE);
                statusFill.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host to react to a tapped trip or the view-all button; both calls happen
     * only while a listener is set.
     */
    public static interface TripActionListener {
        void onTripClicked(Itinerary itinerary);
        void onViewAll();
    }

    /**
     * Chooses the layout manager direction in onViewCreated and, in the adapter, whether cards get
     * a fixed width or vertical spacing.
     */
    public static enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public static enum Mode {
        FLIGHT, HOTEL, BOTH
    }
}
