/*
 * Shows a flight trip as an e-ticket carousel with one pager page per segment, opening on the
 * trip's current segment. onCreateView reads the FlightItinerary from arguments, builds
 * ETicketPagerAdapter and sets up a dot indicator only when the trip has more than one segment.
 * The adapter inflates and fills each page on demand, including terminals, booking reference and a
 * passenger list. For each page it registers a page-change listener and removes it again when the
 * page is destroyed. The listView field is shared state: each page build points it at that page's
 * passenger container just before passenger rows are added.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.components.transformer.ZoomOutPageTransformer;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ETicketFragment extends Fragment {

    @SuppressWarnings("unused")
    public static final String TAG = ETicketFragment.class.getSimpleName();
    public static final String TAG2 = ETicketFragment.class.getCanonicalName();

    /**
     * Argument key for the Serializable FlightItinerary that onCreateView requires, so arguments
     * must be set as newInstance does.
     */
    public static final String TRIP_INFO = "com.jalrono.mypnr.TRIP";
    private FlightItinerary trip;
    /**
     * Points at the passenger container of the page built most recently; renderPassengerDetails
     * appends to whatever it holds at call time.
     */
    private LinearLayout listView;

    public static ETicketFragment newInstance(FlightItinerary tripInfo) {
        ETicketFragment fragment = new ETicketFragment();
        Bundle args = new Bundle();
        args.putSerializable(TRIP_INFO, tripInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eticket_main, null);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_eticket_pager);
        trip = (FlightItinerary) getArguments().getSerializable(TRIP_INFO);
        List<FlightSegment> segments = new ArrayList<>(trip.getSegments());
        // The current segment is searched for in a copy of the segments; indexOf returns -1 when
        // it is not found, and then no page matches the current-segment label.
        int currentSegmentIndex = segments.indexOf(trip.getCurrentTripSegment());

        ETicketPagerAdapter adapter = new ETicketPagerAdapter(trip, viewPager, currentSegmentIndex);
        // The true flag asks the pager to draw pages from last to first for the zoom-out
        // transformer.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setAdapter(adapter);

        // A single-segment trip gets no indicator setup.
        if (trip.getSegments().size() > 1) {
            CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.circle_page_indicator);
            mIndicator.setFillColor(getResources().getColor(R.color.grey));
            mIndicator.setRadius(AppUtils.scaleByDensity(5.0f, getActivity()));
            mIndicator.setStrokeColor(getResources().getColor(R.color.gray_medium_dark));
            mIndicator.setViewPager(viewPager);
            mIndicator.setSnap(true);
        }

        // Called after the adapter is set, so the pager can move to the current segment's page.
        viewPager.setCurrentItem(currentSegmentIndex, true);

        return view;
    }

    /**
     * Appends one inflated row per passenger to listView, so the caller must first point listView
     * at the target page's container.
     */
    private void renderPassengerDetails(List<FlightPax> paxList) {
        for (FlightPax pax : paxList) {
            listView.addView(getPassengerRowLayout(pax));
        }
    }

    /**
     * Booking status is shown via toString only when present; otherwise the layout's own text
     * remains.
     */
    private View getPassengerRowLayout(FlightPax pax) {
        @SuppressWarnings("UnnecessaryLocalVariable") View row;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        row = inflater.inflate(R.layout.passenger_row, null);
        TextView passengerNameLabel = (TextView) row.findViewById(R.id.eticket_passenger_name);
        passengerNameLabel.setText(pax.getName());

        TextView tvBookingStatusLabel = (TextView) row.findViewById(R.id.tv_booking_status);
        if (pax.getBookingStatus() != null) {
            tvBookingStatusLabel.setText(pax.getBookingStatus().toString());
        }

        return row;
    }

    /**
     * Keeps its own copy of the segments, so the page count and order are fixed when the adapter
     * is built.
     */
    private class ETicketPagerAdapter extends PagerAdapter {

        private List<FlightSegment> segments;
        private FlightItinerary trip;
        private ViewPager viewPager;
        private int currentSegmentIndex;

        public ETicketPagerAdapter(FlightItinerary trip, ViewPager viewPager, int currentSegmentIndex) {
            this.trip = trip;
            segments = new ArrayList<>(trip.getSegments());
            this.viewPager = viewPager;
            this.currentSegmentIndex = currentSegmentIndex;
        }

        @Override
        public int getCount() {
            return segments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the view itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Each call to instantiateItem inflates a fresh page; nothing is recycled between
            // positions.
            LinearLayout eTicketView = (LinearLayout) inflater.inflate(R.layout.fragment_eticket, null);

            FlightSegment segment = segments.get(position);

            if (trip != null && segment != null) {
                TextView tvFlightNumber = (TextView) eTicketView.findViewById(R.id.eticket_flt_no);
                tvFlightNumber.setText(segment.getAirlineCode() + " " + segment.getFlightNumber());

                TextView eTicketAirlineName = (TextView) eTicketView.findViewById(R.id.eticket_airline_name);
                eTicketAirlineName.setText(segment.getAirlineName());

                TextView eTicketTripDateText = (TextView) eTicketView.findViewById(R.id.eticket_trip_date);
                eTicketTripDateText.setText(DateUtils.formatDate(segment.getScheduledDeparture(), "EEE, d MMM",
                        segment.getDepartTimezone()));

                ((TextView) eTicketView.findViewById(R.id.eticket_org_code)).setText(segment.getDepartAirportCode());

                ((TextView) eTicketView.findViewById(R.id.eticket_dst_code)).setText(segment.getArriveAirportCode());

                ((TextView) eTicketView.findViewById(R.id.tv_flight_pnr_segment_origin)).setText(segment.getOrigin());

                ((TextView) eTicketView.findViewById(R.id.tv_flight_pnr_segment_dst)).setText(segment.getDestination());

                ((TextView) eTicketView.findViewById(R.id.eticket_departure_time)).setText(segment.getDepartTime());

                TextView arrivalTextView = (TextView) eTicketView.findViewById(R.id.eticket_arrival_time);
                // Arrival text may carry a day note in parentheses, for example 10:30 (+1). The
                // part inside becomes the day label, which is made visible, and the time keeps
                // everything before the space ahead of the parenthesis, giving 10:30. The code
                // expects a closing parenthesis after the opening one.
                String arrivalTime = segment.getArriveTime();
                String arriveAirportDay;
                if (arrivalTime.contains("(")) {
                    arriveAirportDay = arrivalTime.substring(arrivalTime.indexOf("(") + 1, arrivalTime.indexOf(")"));
                    arrivalTime = arrivalTime.substring(0, arrivalTime.indexOf("(") - 1);
                    TextView arriveAirportTimeSubtitleDay = (TextView) eTicketView.findViewById(R.id.eticket_arrive_airport_time_subtitle_day);
                    arriveAirportTimeSubtitleDay.setVisibility(View.VISIBLE);
                    arriveAirportTimeSubtitleDay.setText(arriveAirportDay);
                }

                arrivalTextView.setText(arrivalTime);
                ((TextView) eTicketView.findViewById(R.id.eticket_org_airport)).setText(segment.getDepartAirport());

                ((TextView) eTicketView.findViewById(R.id.eticket_dst_airport)).setText(segment.getArriveAirport());

                TextView eTicketDepartureTextView = (TextView) eTicketView.findViewById(R.id.eticket_org_airport_terminal);
                // When the terminal text is not empty it is shown; otherwise a string resource
                // fills the field.
                if (StringUtils.isNotEmpty(segment.getDepartureTerminal())) {
                    eTicketDepartureTextView.setText(segment.getDepartureTerminal());
                }
                else {
                    eTicketDepartureTextView.setText(getResources().getString(R.string.sample_depart_ter_txt));
                }

                TextView ticketArrivalTextView = (TextView) eTicketView.findViewById(R.id.eticket_dst_airport_terminal);
                if (StringUtils.isNotEmpty(segment.getArrivalTerminal())) {
                    ticketArrivalTextView.setText(segment.getArrivalTerminal());
                }
                else {
                    ticketArrivalTextView.setText(getResources().getString(R.string.sample_arrive_ter_txt));
                }

                TextView tvPnr = (TextView) eTicketView.findViewById(R.id.eticket_pnr);
                // The booking-reference row is hidden entirely when the segment has no pnr.
                if (StringUtils.isNotEmpty(segment.getPnr())) {
                    eTicketView.findViewById(R.id.ll_eticket_pnr_container).setVisibility(View.VISIBLE);
                    tvPnr.setText(segment.getPnr());
                }
                else {
                    eTicketView.findViewById(R.id.ll_eticket_pnr_container).setVisibility(View.GONE);
                }

                TextView durationTextView = (TextView) eTicketView.findViewById(R.id.tv_segment_duration);
                durationTextView.setText(segment.getDurationPretty());

                // listView is reassigned before rendering, so passenger rows land in this page and
                // not in one built earlier.
                listView = (LinearLayout) eTicketView.findViewById(R.id.passenger_list);
                // For trips of the IXIBOOK source, the segment's passengers are used when the
                // segment carries a list; in any other case the trip-wide passengers are listed.
                if (Itinerary.CreationSource.IXIBOOK == trip.getCreationSource() && segment.getPaxList() != null) {
                    renderPassengerDetails(segment.getPaxList());
                }
                else {
                    renderPassengerDetails(new ArrayList<>(trip.getPassengers()));
                }

                new StringBuilder("From Notification: ")
                        .append(getActivity().getIntent().getBooleanExtra("from_notification", false));
            }

            final TextView currentLbl = (TextView) eTicketView.findViewById(R.id.tv_current_status);
            final int pagePosition = position;
            // The current-segment label is visible only on the page whose position equals the
            // index computed in onCreateView.
            currentLbl.setVisibility(pagePosition == currentSegmentIndex ? View.VISIBLE : View.GONE);
            // Each instantiated page adds its own listener to the pager, kept as the page's tag and
            // removed in destroyItem. Only the current segment's page shows the label.
            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (currentSegmentIndex == pagePosition) {
                        currentLbl.setVisibility(View.VISIBLE);
                    }
                    else {
                        currentLbl.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            // Tagging the page with its listener lets destroyItem find and remove exactly that
            // listener, so destroyed pages stop receiving page events.
            eTicketView.setTag(listener);
            viewPager.addOnPageChangeListener(listener);
            container.addView(eTicketView);
            return eTicketView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object viewPager) {
            LinearLayout page = (LinearLayout) viewPager;
            this.viewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) page.getTag());
            container.removeView(page);
        }
    }

}
