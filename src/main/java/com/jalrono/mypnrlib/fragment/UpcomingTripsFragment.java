/*
 * Shows a titled list of upcoming flight and hotel trip cards in a RecyclerView, laid out
 * horizontally or vertically. newInstance packs the list, orientation, mode, row limit and title
 * into the arguments Bundle. onViewCreated reads them back, builds the layout manager and an
 * Adapter, and routes row taps and the view-all button to a host-supplied Callbacks. While the
 * view exists, a local broadcast receiver reloads trips from ItineraryHelper.getActiveTrips for
 * the chosen mode and swaps in a new adapter; when the reloaded list is empty it hides the parent
 * container instead. The Adapter caps the row count with the limit and binds each row according to
 * whether the itinerary is a flight or a hotel.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.adapter.TripListAdapter;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.flight.BookingStatus;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

/**
 * Provides a fragment for a container Activity to show the upcoming trips in horizontal/vertical list
 */
public class UpcomingTripsFragment extends Fragment {
    /**
     * Argument keys: newInstance writes and onViewCreated reads under these same strings, so both
     * sides must change together.
     */
    private static final String KEY_ITINERARY_LIST = "KEY_ITINERARY_LIST";
    private static final String KEY_ORIENTATION = "KEY_ORIENTATION";
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_LIMIT = "KEY_LIMIT";
    private static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Simple name, for example UpcomingTripsFragment; TAG2 holds the package-qualified canonical
     * name.
     */
    public static final String TAG = UpcomingTripsFragment.class.getSimpleName();
    public static final String TAG2 = UpcomingTripsFragment.class.getCanonicalName();

    /**
     * List of itineraries you want to show
     */
    private List<Itinerary> itineraries;

    /**
     * Orientation of the list
     */
    private Orientation orientation = Orientation.HORIZONTAL;

    /**
     * Default is Mode.FLIGHT
     */
    private Mode mode;

    /**
     * Limit the number of trips, default -1 (no limit)
     */
    private int limit = -1;

    /**
     * Set only through setCallbacks and may stay null; both click handlers check for null, so taps
     * do nothing until a host registers.
     */
    private Callbacks callbacks;

    /**
     * Kept as a field so the broadcast receiver can replace the adapter after the view has been
     * built.
     */
    private RecyclerView recyclerView;

    /**
     * Values go into the arguments Bundle rather than fields, so they are restored when the system
     * recreates the fragment.
     */
    public static UpcomingTripsFragment newInstance(List<Itinerary> itineraries,
                                                    Orientation orientation,
                                                    Mode mode,
                                                    int limit,
                                                    String title) {
        UpcomingTripsFragment fragment = new UpcomingTripsFragment();
        Bundle bundle = new Bundle();
        // The cast requires a serializable List implementation such as ArrayList; any other List
        // type throws ClassCastException here.
        bundle.putSerializable(KEY_ITINERARY_LIST, (Serializable) itineraries);
        bundle.putSerializable(KEY_ORIENTATION, orientation);
        bundle.putSerializable(KEY_MODE, mode);
        bundle.putInt(KEY_LIMIT, limit);
        bundle.putString(KEY_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout supplies the header text, recycler view and view-all button that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.pnr_fragment_horizontal_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregisterReceiver in onDestroyView, so the receiver only runs while
        // getView() and recyclerView refer to a live view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
        // Default header, kept when there are no arguments or when the stored title is null,
        // because getString with a default returns the default for a null value.
        String title = "Upcoming Trips";
        Bundle bundle = getArguments();
        if (bundle != null) {
            itineraries = (List<Itinerary>) getArguments()
                    .getSerializable(KEY_ITINERARY_LIST);
            // A null orientation here falls into the vertical branch below, and a null mode makes
            // the receiver fetch flights only.
            orientation = (Orientation) bundle.getSerializable(KEY_ORIENTATION);
            mode = (Mode) bundle.getSerializable(KEY_MODE);
            // -1 is the no-limit value that getItemCount checks for.
            limit = bundle.getInt(KEY_LIMIT, -1);
            title = bundle.getString(KEY_TITLE, title);
        }
        ((TextView) view.findViewById(R.id.tv_header_text)).setText(title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Keeps the list out of nested scrolling with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager;
        // Any value other than HORIZONTAL, including null, produces a vertical list.
        if (orientation == Orientation.HORIZONTAL) {
            linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    false);
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL,
                    false);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list reference that the click handler reads, so a tapped
        // position maps to the itinerary shown in that row.
        recyclerView.setAdapter(new Adapter(getActivity(), itineraries, orientation, limit));
        RecyclerItemClickSupport
                .addTo(recyclerView)
                .setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Indexes the fragment's current list. After a broadcast, the list and the
                        // adapter are replaced together, so positions still match.
                        Itinerary itinerary = itineraries.get(position);
                        if (itinerary != null && callbacks != null) {
                            callbacks.onItemClick(itinerary);
                        }
                    }
                });
        // The view-all button only forwards to the host; the fragment does nothing else on this
        // click.
        view.findViewById(R.id.btn_view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onViewAll();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is destroyed, so a later broadcast cannot reach getView()
        // after it has started returning null.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Reacts to the trips-updated broadcast by reloading from ItineraryHelper and rebuilding the
     * list, without going through the arguments.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<Itinerary> itineraries = null;
            // BOTH requests the flight and hotel classes, HOTEL requests hotels only, and FLIGHT
            // or a null mode requests flights only.
            if (Mode.BOTH == mode) {
                itineraries = ItineraryHelper.getActiveTrips(context, FlightItinerary.class,
                        HotelItinerary.class);
            } else if (Mode.HOTEL == mode) {
                itineraries = ItineraryHelper.getActiveTrips(context, HotelItinerary.class);
            } else {
                itineraries = ItineraryHelper.getActiveTrips(context, FlightItinerary.class);
            }
            // A null result leaves the list and visibility unchanged. An empty result hides the
            // ViewGroup that holds this fragment's view. A non-empty result shows it again and
            // rebuilds the list.
            if (itineraries != null) {
                if (itineraries.isEmpty()) {
                    ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
                    // Replacing the field keeps the click handler indexing the same list the new
                    // adapter displays.
                    UpcomingTripsFragment.this.itineraries = itineraries;
                    // A fresh Adapter is built instead of notifying the old one, because each
                    // adapter holds its own list reference and onCreateViewHolder sizes cards from
                    // that list's size.
                    adapter = new Adapter(getActivity(), UpcomingTripsFragment.this
                            .itineraries, orientation, limit);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * Can be called before or after the view exists, because the click handlers read the field at
     * click time.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Only the receiver assigns this field; the adapter created in onViewCreated is set on the
     * RecyclerView but not stored here.
     */
    private Adapter adapter;

    /**
     * Chooses both the layout manager direction and whether onCreateViewHolder overrides the card
     * width.
     */
    public enum Orientation {
        HORIZONTAL,
        VERTICAL;
    }

    /**
     * Controls only which itinerary classes the receiver fetches; the initial list comes from the
     * caller unchanged.
     */
    public enum Mode {
        FLIGHT,
        HOTEL,
        BOTH;
    }

    /**
     * Recycler view adapter to be used for upcoming trips
     */
    private static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        /**
         * The fragment's activity, used for Picasso loads, colour lookups and dp conversion.
         */
        private Context context;

        /**
         * Shares its reference with the fragment and may be null, in which case getItemCount
         * reports zero rows.
         */
        private List<Itinerary> itineraries;

        private Orientation orientation;

        /**
         * -1 shows every itinerary; any other value caps the number of rows in getItemCount.
         */
        private int limit;

        public Adapter(Context context, List<Itinerary> itineraries, Orientation orientation,
                       int limit) {
            this.context = context;
            this.itineraries = itineraries;
            this.orientation = orientation;
            this.limit = limit;
        }


        /**
         * In horizontal mode with more than one row, a card is 87 percent of element 0 of
         * AppUtils.getScreenSize; for 1080 that gives (int)(0.87 * 1080) = 939 px, so part of the
         * next card shows. With one row, a card spans that size minus 16dp. Vertical rows keep the
         * layout's own width.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R
                    .layout.pnr_row_trip, parent, false);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (orientation == Orientation.HORIZONTAL) {
                // Both conditions must hold, so a limit of 1 over five trips still gets the single
                // full-width card.
                if (itineraries.size() > 1 && getItemCount() > 1) {
                    params.width = (int) (0.87F * AppUtils
                            .getScreenSize(parent.getContext())[0]);
                } else {
                    params.width = AppUtils.getScreenSize(parent.getContext())[0] - AppUtils
                            .dpToPx(parent.getContext(), 16);
                }
            }
            // Every row gets an 8dp end margin in both orientations.
            MarginLayoutParamsCompat.setMarginEnd(params, AppUtils.dpToPx(context, 8));
            view.setLayoutParams(params);
            return new ViewHolder(context, view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // In vertical mode, each row after the first gets an 8dp top margin, spacing the cards
            // apart.
            if (orientation == Orientation.VERTICAL && position > 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView
                        .getLayoutParams();
                params.topMargin = AppUtils.dpToPx(holder.itemView.getContext(), 8);
            }

            Itinerary itinerary = itineraries.get(position);

            // Flight rows show the flight icon, the route arrow and both airport codes, and hide
            // the train and hotel icons.
            if (itinerary instanceof FlightItinerary) {
                FlightItinerary flightItinerary = (FlightItinerary) itinerary;
                holder.flightIconView.setVisibility(View.VISIBLE);
                holder.trainIconView.setVisibility(View.GONE);
                holder.hotelIconView.setVisibility(View.GONE);

                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.originAirportCode.setVisibility(View.VISIBLE);
                holder.destAirportCode.setVisibility(View.VISIBLE);

                // The ixibook badge appears only for itineraries whose creation source is IXIBOOK.
                if (itinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
                    holder.ivIxibookIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.ivIxibookIcon.setVisibility(View.GONE);
                }

                // Booking status text and colour are shown only for IXIBOOK flights. Other flights
                // use INVISIBLE rather than GONE, so the row keeps the space.
                if (flightItinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
                    BookingStatus bookingStatus = MyPNRLibUtils.getBookingStatus(flightItinerary);
                    holder.bookingStatusTextView.setVisibility(View.VISIBLE);
                    holder.bookingStatusTextView.setText(MyPNRLibUtils
                            .getFlightItineraryStatusText(flightItinerary));
                    holder.bookingStatusTextView.setTextColor(MyPNRLibUtils
                            .getBookingStatusColor(context, bookingStatus));

                } else {
                    holder.bookingStatusTextView.setVisibility(View.INVISIBLE);
                }

                // A flight today or tomorrow shows the current segment's departure time, for
                // example "Today at " plus that time. Any other day shows the journey date as "d
                // MMM", for example "5 Mar".
                if (DateUtils.isToday(flightItinerary.getJourneyDate())) {
                    holder.dateTextView.setText("Today at " + flightItinerary
                            .getCurrentTripSegment().getDepartTime());
                } else if (DateUtils.isTomorrow(flightItinerary.getJourneyDate())) {
                    holder.dateTextView.setText("Tomorrow at " + flightItinerary
                            .getCurrentTripSegment().getDepartTime());
                } else {
                    holder.dateTextView
                            .setText(flightItinerary.getJourneyDateStr("d MMM"));
                }
                // Requires at least one onward segment, because get(0) throws on an empty list.
                // With a single segment, the same segment supplies both origin and destination.
                List<FlightSegment> onwardSegments = flightItinerary.getOnwardSegments();

                FlightSegment flightSegment = onwardSegments.get(0);
                FlightSegment lastFlightSegment = onwardSegments.get(onwardSegments
                        .size() - 1);
                // The thumbnail is the arrival airport of the last onward segment; the placeholder
                // shows until Picasso finishes loading.
                String imageUrl = ImageUtils
                        .getAirportImageUrl(lastFlightSegment.getArriveAirportCode(),
                                ImageUtils.Transform.THUMB);
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.pnr_placeholder_trip_portrait)
                        .into(holder.tripDestinationImg);
                holder.originAirportCode.setText(flightSegment.getDepartAirportCode());
                holder.destAirportCode.setText(lastFlightSegment.getArriveAirportCode());

                // Falls back to the PNR as the title when the final segment has no destination.
                if (lastFlightSegment.getDestination() != null) {
                    holder.tvTripTitle.setText("Trip to " + lastFlightSegment.getDestination());
                } else {
                    holder.tvTripTitle.setText(flightItinerary.getPnr());
                }

                // With code "AI" and number "101" the text is "AI 101". With a code but no number
                // it is the airline name, a space, then the code. With no code it is the airline
                // name alone.
                if (StringUtils.isNotEmpty(flightSegment.getAirlineCode())
                        && StringUtils.isNotEmpty(flightSegment.getFlightNumber())) {
                    holder.tvTripDetails
                            .setText(flightSegment.getAirlineCode() + " "
                                    + flightSegment.getFlightNumber());
                } else if (StringUtils.isNotEmpty(flightSegment.getAirlineCode())) {
                    holder.tvTripDetails
                            .setText(flightSegment.getAirlineName() + " "
                                    + flightSegment.getAirlineCode());
                } else {
                    holder.tvTripDetails.setText(flightSegment.getAirlineName());
                }

            } else if (itinerary instanceof HotelItinerary) {
                // Hotel rows hide the flight icon, arrow and airport codes. The train icon stays
                // hidden from the ViewHolder constructor, and the status text is always shown.
                holder.hotelIconView.setVisibility(View.VISIBLE);
                holder.flightIconView.setVisibility(View.GONE);
                holder.ivArrow.setVisibility(View.GONE);
                holder.originAirportCode.setVisibility(View.GONE);
                holder.destAirportCode.setVisibility(View.GONE);
                holder.bookingStatusTextView.setVisibility(View.VISIBLE);

                HotelItinerary hotelItinerary = (HotelItinerary) itinerary;
                if (itinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
                    holder.ivIxibookIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.ivIxibookIcon.setVisibility(View.GONE);
                }

                // An inactive, cancelled stay shows red "CANCELLED" and drops the ixibook badge.
                // An inactive stay that is not cancelled shows "STAYED". An active one shows
                // "BOOKED".
                if (!itinerary.isActive()) {
                    if (itinerary.isCanceled()) {
                        holder.ivIxibookIcon.setVisibility(View.GONE);
                        holder.bookingStatusTextView.setText("CANCELLED");
                        holder.bookingStatusTextView
                                .setTextColor(ContextCompat.getColor(context, R.color.red));
                    } else {
                        holder.bookingStatusTextView.setText("STAYED");
                        holder.bookingStatusTextView.setTextColor(ContextCompat.getColor(context,
                                R.color.confirmation_color));
                    }

                } else {
                    holder.bookingStatusTextView.setText("BOOKED");
                    holder.bookingStatusTextView.setTextColor(ContextCompat
                            .getColor(context, R.color.confirmation_color));

                }
                // The thumbnail is keyed by the hotel's mId, with the same placeholder as flight
                // rows.
                String hotelImageUrl = ImageUtils.getEntityImageUrl(hotelItinerary.getHotel()
                        .getmId(), ImageUtils.Transform.THUMB);
                Picasso.with(context)
                        .load(hotelImageUrl)
                        .placeholder(R.drawable.pnr_placeholder_trip_portrait)
                        .into(holder.tripDestinationImg);
                holder.tvTripTitle.setText("Stay at " + hotelItinerary.getHotel().getName());
                // Builds a "check-in - check-out" range such as "5 Mar - 8 Mar". It uses the
                // hotel's time zone when set and the timezone-less DateUtils.formatDate overload
                // otherwise.
                String date
                        = StringUtils.isNotEmpty(hotelItinerary.getHotel().getTimeZone())
                        ? DateUtils.formatDate(hotelItinerary.getBooking()
                        .getCheckInDate(), "d MMM", hotelItinerary
                        .getHotel().getTimeZone()) + " - " + DateUtils
                        .formatDate(hotelItinerary.getBooking()
                                .getCheckOutDate(), "d MMM", hotelItinerary
                                .getHotel().getTimeZone())
                        : DateUtils.formatDate(hotelItinerary.getBooking()
                        .getCheckInDate(), "d MMM") + " - " + DateUtils
                        .formatDate(hotelItinerary.getBooking()
                                .getCheckOutDate(), "d MMM");
                holder.dateTextView.setText(date);
                // Adult, child and room counts from the booking go through TripListAdapter's
                // static helper, so the hotel summary matches that adapter's wording.
                holder.tvTripDetails.setText(TripListAdapter.getHotelDetailString(hotelItinerary
                        .getBooking().getAdultCount(), hotelItinerary.getBooking()
                        .getChildCount(), hotelItinerary.getBooking().getRoomCount()));
            }
        }

        @Override
        public int getItemCount() {
            // With a null list the result is 0. With limit -1 it is the full size. With limit 3
            // over five trips it is 3, and with limit 10 over five trips it is 5.
            return itineraries == null ? 0 : limit == -1 ? itineraries.size()
                    : limit < itineraries.size() ? limit : itineraries.size();
        }

        /**
         * Looks up every view of the trip row once per holder. The constructor hides the elements
         * this adapter never binds, so only the fields set in onBindViewHolder appear.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            View headerLayout;
            CardView llMainView;
            LinearLayout llMenuView;

            TextView tvTripTitle;
            ImageView flightIconView;
            ImageView trainIconView;
            ImageView hotelIconView;

            View progressSpinner;
            TextView statusFill, tvNoUpcomingTrips, tvPreviousTripsLabel;
            ImageView ivPax, ivHeaderArrow;
            TableLayout table1Layout, table2Layout;
            ImageView ivAlarm, ivIxibookIcon;
            ImageButton shareAction, deleteAction, backAction;

            TextView tvTripDetails;
            TextView dateTextView, destAirportCode, originAirportCode;
            ImageView tripDestinationImg, ivArrow;
            TextView bookingStatusTextView;


            public ViewHolder(Context context, View itemView) {
                super(itemView);
                tvNoUpcomingTrips = (TextView) itemView.findViewById(R.id
                        .tv_no_upcoming_view);
                headerLayout = itemView.findViewById(R.id.cv_header_layout);
                tvPreviousTripsLabel = (TextView) itemView.findViewById(R.id
                        .tv_previous_trips_labels);
                ivHeaderArrow = (ImageView) itemView.findViewById(R.id
                        .iv_list_header_arrow);
                llMainView = (CardView) itemView.findViewById(R.id
                        .cv_main_view);
                llMenuView = (LinearLayout) itemView.findViewById(R.id
                        .ll_menu_view);
                tvTripTitle = (TextView) itemView.findViewById(R.id
                        .tv_trip_title);
                trainIconView = (ImageView) itemView.findViewById(R.id
                        .iv_train_type_icon);
                flightIconView = (ImageView) itemView.findViewById(R.id
                        .iv_flight_type_icon);
                hotelIconView = (ImageView) itemView.findViewById(R.id
                        .iv_hotel_type_icon);
                progressSpinner = itemView.findViewById(R.id.progress_spinner);
                statusFill = (TextView) itemView.findViewById(R.id.status_fill);
                tvTripDetails = (TextView) itemView.findViewById(R.id
                        .tv_trip_details);
                dateTextView = (TextView) itemView.findViewById(R.id
                        .tv_trip_date);
                tripDestinationImg = (ImageView) itemView.findViewById(R.id
                        .iv_trip_destination_img);
                ivPax = (ImageView) itemView.findViewById(R.id
                        .iv_pax);
                table1Layout = (TableLayout) itemView.findViewById(R.id
                        .tableLayout1);
                table2Layout = (TableLayout) itemView.findViewById(R.id
                        .tableLayout2);

                ivAlarm = (ImageView) itemView.findViewById(R.id
                        .iv_alarm);
                ivIxibookIcon = (ImageView) itemView.findViewById(R.id
                        .iv_ixibook_icon);

                bookingStatusTextView = (TextView) itemView
                        .findViewById(R.id.tv_trip_booking_status);
                shareAction = (ImageButton) itemView.findViewById(R.id
                        .ib_share_action);
                deleteAction = (ImageButton) itemView.findViewById(R.id
                        .ib_delete_action);
                backAction = (ImageButton) itemView.findViewById(R.id
                        .ib_back_action);

                originAirportCode = (TextView) itemView.findViewById(R.id
                        .tv_origin_airport_code);
                destAirportCode = (TextView) itemView.findViewById(R.id
                        .tv_dest_airport_code);
                ivArrow = (ImageView) itemView.findViewById(R.id
                        .iv_arrow);

                // onBindViewHolder never shows these views again, so they stay hidden for the
                // holder's whole life, including when it is recycled.
                tvNoUpcomingTrips.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                llMenuView.setVisibility(View.GONE);
                trainIconView.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.GONE);
                statusFill.setVisibility(View.GONE);
                ivPax.setVisibility(View.GONE);
                table1Layout.setVisibility(View.GONE);
                table2Layout.setVisibility(View.GONE);
                ivAlarm.setVisibility(View.GONE);

            }


        }
    }


    /**
     * Implemented by the host and passed in through setCallbacks. onItemClick gets the tapped
     * itinerary and is skipped for null entries; onViewAll fires from the header button.
     */
    public interface Callbacks {
        void onItemClick(Itinerary itinerary);

        void onViewAll();
    }


}
