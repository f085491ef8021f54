package com.jalrono.sdk.flight.ui.booking.fragment;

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

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightPax;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.FlightResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ETicketFragment extends Fragment {

    public static final String tag = ETicketFragment.class.getSimpleName();
    public static final String canonicalName = ETicketFragment.class.getCanonicalName();

    private FlightItinerary itinerary;
    private LinearLayout passengerList;

    /**
     * The bundle key must match the one read in onCreateView.
     */
    public static final String FRAGMENT_TAG = ETicketFragment.class.getSimpleName();

    public static ETicketFragment newInstance(FlightItinerary itinerary) {
        ETicketFragment frag = new ETicketFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.jalrono.mypnr.TRIP", itinerary);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(FlightResources.Layout.ifl_fragment_eticket_main, null);
        ViewPager pager = (ViewPager) root.findViewById(FlightResources.Id.vp_eticket_pager);
        itinerary = (FlightItinerary) getArguments().getSerializable("com.jalrono.mypnr.TRIP");
        //Lets find out where we should start.
        int selectedIndex = new ArrayList<>(itinerary.getSegments()).indexOf(itinerary.getCurrentTripSegment());
        ETicketPagerAdapter eTicketPagerAdapter = new ETicketPagerAdapter(itinerary, pager, selectedIndex);
        pager.setAdapter(eTicketPagerAdapter);
        pager.setCurrentItem(selectedIndex, true);
        return root;
    }

    /**
     * Rows are added to the passengerList field, so the field must already point at the current
     * page's list.
     */
    private void addPassengerViews(List<FlightPax> passengers) {
        for (FlightPax pax : passengers) {
            View passengerView = createPassengerView(pax);
            passengerList.addView(passengerView);
        }
    }

    private View createPassengerView(FlightPax pax) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(FlightResources.Layout.ifl_passenger_row, null);
        TextView paxName = (TextView) row.findViewById(FlightResources.Id.eticket_passenger_name);
        paxName.setText(pax.getName());
        // With no booking status, the status view keeps the layout's default text.
        if (pax.getBookingStatus() != null) {
            TextView paxStatus = (TextView) row.findViewById(FlightResources.Id.tv_booking_status);
            paxStatus.setText(pax.getBookingStatus().toString());
        }

        return row;
    }

    /**
     * One page per flight segment. Each page's key object is its root view.
     */
    private final class ETicketPagerAdapter extends PagerAdapter {

        private List<FlightSegment> segments;
        private ViewPager pager;
        private int selectedIndex;
        private FlightItinerary itinerary;
        private final Map<View, ViewPager.OnPageChangeListener> pageListeners = new HashMap<>();

        public ETicketPagerAdapter(FlightItinerary itinerary, ViewPager pager, int selectedIndex) {
            this.itinerary = itinerary;
            this.segments = new ArrayList<>(itinerary.getSegments());
            this.pager = pager;
            this.selectedIndex = selectedIndex;
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return segments.size();
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by instantiateItem(ViewGroup, int). This method is required
         * for a PagerAdapter to function properly.
         *
         * @param view
         * @param object
         * @return true if view is associated with a key object
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, so the key and the view are the same object.
            return view == object;
        }

        /**
         * Create the page for the given position. The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * finishUpdate(ViewGroup).
         *
         * @param container The containing View in which the page will be shown.
         * @param position The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //If we are here, this means we need to create a new instance of the view.
            //Lets get to inflating.
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = null;
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(FlightResources.Layout.ifl_fragment_eticket, null);
            final TextView statusView;
            FlightSegment segment = segments.get(position);
            // With no itinerary or segment, the page is still added but stays unfilled.
            if (itinerary != null && segment != null) {
                //Set header
                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_flt_no)).setText(segment.getAirlineCode() + " " + segment.getFlightNumber());

                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_airline_name)).setText(segment.getAirlineName());
                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_trip_date)).setText(DateUtils.formatDate(segment.getScheduledDeparture(), "EEE, d MMM", segment.getDepartTimezone()));

                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_org_code)).setText(segment.getDepartAirportCode());
                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_dst_code)).setText(segment.getArriveAirportCode());
                ((TextView) linearLayout.findViewById(FlightResources.Id.tv_flight_pnr_segment_origin)).setText(segment.getOrigin());
                ((TextView) linearLayout.findViewById(FlightResources.Id.tv_flight_pnr_segment_dst)).setText(segment.getDestination());

                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_departure_time)).setText(segment.getDepartTime());
                TextView arrivalTime = (TextView) linearLayout.findViewById(FlightResources.Id.eticket_arrival_time);

                String arrivalTimeStr = segment.getArriveTime();
                // Expects text like "06:10 (+1)": the part inside the brackets becomes the day
                // subtitle, and everything before the space preceding "(" stays as the time. A "("
                // with no ")" after it makes the substring call throw.
                if (arrivalTimeStr.contains("(")) {
                    String subtitle = arrivalTimeStr.substring(arrivalTimeStr.indexOf("(") + 1, arrivalTimeStr.indexOf(")"));

                    // The -1 drops the single character just before "(". The text must not start
                    // with "(", or the index becomes negative.
                    arrivalTimeStr = arrivalTimeStr.substring(0, arrivalTimeStr.indexOf("(") - 1);

                    // arrival day subtitle
                    TextView tv = (TextView) linearLayout.findViewById(FlightResources.Id.eticket_arrive_airport_time_subtitle_day);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(subtitle);
                }

                arrivalTime.setText(arrivalTimeStr);


                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_org_airport)).setText(segment.getDepartAirport());

                ((TextView) linearLayout.findViewById(FlightResources.Id.eticket_dst_airport)).setText(segment.getArriveAirport());

                TextView terminal = (TextView) linearLayout.findViewById(FlightResources.Id.eticket_org_airport_terminal);
                // A blank terminal falls back to the sample terminal string.
                if (StringUtils.isNotNullOrEmpty(segment.getDepartureTerminal())) {
                    terminal.setText(segment.getDepartureTerminal());
                } else {
                    terminal.setText(getResources().getString(FlightResources.Strings.ifl_sample_terminal_txt));
                }

                terminal = (TextView) linearLayout.findViewById(FlightResources.Id.eticket_dst_airport_terminal);
                if (StringUtils.isNotNullOrEmpty(segment.getArrivalTerminal())) {
                    terminal.setText(segment.getArrivalTerminal());
                } else {
                    terminal.setText(getResources().getString(FlightResources.Strings.ifl_sample_terminal_txt));
                }

                TextView paxPNR = (TextView) linearLayout.findViewById(FlightResources.Id.eticket_pnr);
                // The whole PNR block is hidden, not just emptied, when the segment has no PNR.
                if (StringUtils.isNotNullOrEmpty(segment.getPnr())) {
                    linearLayout.findViewById(FlightResources.Id.ll_eticket_pnr_container).setVisibility(View.VISIBLE);
                    paxPNR.setText(segment.getPnr());
                } else {
                    linearLayout.findViewById(FlightResources.Id.ll_eticket_pnr_container).setVisibility(View.GONE);
                }
                ((TextView) linearLayout.findViewById(FlightResources.Id.tv_segment_duration)).setText(segment.getDurationPretty());

                //Find list.
                passengerList = (LinearLayout) linearLayout.findViewById(FlightResources.Id.passenger_list);
                // Booked trips use the segment's own passenger list when it has one. Every other
                // case uses the itinerary-wide list.
                if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource() && segment.getPaxList() != null) {
                    addPassengerViews(segment.getPaxList());
                } else {
                    addPassengerViews(new ArrayList<FlightPax>(itinerary.getPassengers()));
                }
            }
            statusView = (TextView) linearLayout.findViewById(FlightResources.Id.tv_current_status);
            // Every instantiated page adds its own listener to the shared pager. The status row is
            // visible only while the pager sits on the starting segment.
            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (selectedIndex == position) {
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            pageListeners.put(linearLayout, listener);
            pager.addOnPageChangeListener(listener);
            container.addView(linearLayout);
            view = linearLayout;
            return view;
        }

        /**
         * Remove a page for the given position. The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from finishUpdate(ViewGroup).
         *
         * @param container The containing View from which the page will be removed.
         * @param position The page position to be removed.
         * @param object The same object that was returned by
         * instantiateItem(View, int).
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Safe to cast, since instantiateItem always returns the inflated LinearLayout.
            pager.removeOnPageChangeListener(pageListeners.remove(object));
            container.removeView((LinearLayout) object);
        }
    }
}
