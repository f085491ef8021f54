/*
 * Renders the trip-detail footer with two optional actions, web check-in and calling the airline,
 * plus a divider shared by them. onCreateView stores the FlightItinerary from the "KEY_TRIP"
 * argument and inflates the layout, and onViewCreated then passes it to bindButtons, which decides
 * each button. Check-in opens the current segment's check-in URL in GenericWebViewActivity. The
 * call action only hands the itinerary to an AirlineCallListener given through setListener.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.base.GenericWebViewActivity;

public class FlightFooterFragment extends Fragment {

    public static final String tag = FlightFooterFragment.class.getSimpleName();
    public static final String canonicalName = FlightFooterFragment.class.getCanonicalName();
    public static final long oneDayMillis = 24L * DateUtils.MILLIS_PER_HOUR;
    /**
     * The minimum time left before the current segment's scheduled departure for check-in to be
     * offered: a departure 2 hours away fails the test, and one 4 hours away passes.
     */
    public static final long threeHoursMillis = 3L * DateUtils.MILLIS_PER_HOUR;

    private FlightItinerary itinerary;
    /**
     * Null until setListener is called. The call button reads it when tapped, so a listener set
     * after binding still takes effect, and with none the tap does nothing.
     */
    private AirlineCallListener listener;

    public static FlightFooterFragment newInstance(FlightItinerary itinerary) {
        FlightFooterFragment frag = new FlightFooterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_TRIP", itinerary);
        frag.setArguments(bundle);

        return frag;
    }

    public interface AirlineCallListener {
        void onCallAirline(Itinerary itinerary);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onViewCreated runs after this method and passes it to
        // bindButtons.
        itinerary = (FlightItinerary) getArguments().getSerializable("KEY_TRIP");

        return inflater.inflate(FlightResources.Layout.ifl_fragment_flight_detail_footer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons(itinerary);
    }

    public void setListener(AirlineCallListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the fragment has no view. The check-in test reads the argument, but both
     * click handlers and the provider test read the field set in onCreateView.
     */
    public void bindButtons(final FlightItinerary itinerary) {

        View root = getView();
        if (root != null) {

            LinearLayout webCheckinButton = (LinearLayout) root.findViewById(FlightResources.Id.web_checkin_button);
            FlightSegment currentSegment = itinerary.getCurrentTripSegment();
            // Measured against the current segment's scheduled departure. It is zero when there is
            // no current segment.
            long millisUntilDep = currentSegment != null ? DateUtils.getMillisFromNow(currentSegment.getScheduledDeparture()) : 0L;

            // All five conditions must hold. If any one fails, the shared divider is hidden.
            if (itinerary.getType() == FlightItinerary.Type.BOOKING && itinerary.isActive() && currentSegment != null && StringUtils.isNotBlank(currentSegment.getCheckinUrl()) && millisUntilDep > threeHoursMillis) {
                webCheckinButton.setVisibility(View.VISIBLE);
                webCheckinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCheckin(FlightFooterFragment.this.itinerary);
                    }
                });
            } else {
                // Either failed test hides the same divider, so it stays only when both buttons
                // qualify.
                root.findViewById(FlightResources.Id.v_divider).setVisibility(View.GONE);
            }

            LinearLayout callAirlineButton = (LinearLayout) root.findViewById(FlightResources.Id.call_airline_button);

            // A provider id of null or 0 means there is no airline to call, and the button then
            // keeps the visibility the layout gives it.
            if (this.itinerary.getProviderId() != null && this.itinerary.getProviderId().intValue() != 0) {
                callAirlineButton.setVisibility(View.VISIBLE);
                callAirlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCallAirline(FlightFooterFragment.this.itinerary);
                        }
                    }
                });
            } else {
                root.findViewById(FlightResources.Id.v_divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing without a current segment. A null or empty check-in URL is still sent, as an
     * empty string, and the airline name goes along as the title extra.
     */
    public void openCheckin(FlightItinerary itinerary) {
        String checkInUrl = "";
        FlightSegment segment = itinerary.getCurrentTripSegment();
        if (segment != null) {
            if (StringUtils.isNotNullOrEmpty(segment.getCheckinUrl())) {
                checkInUrl = segment.getCheckinUrl();
            }
            Intent intent = new Intent(getActivity(), GenericWebViewActivity.class);
            intent.putExtra("KEY_URL", checkInUrl);
            intent.putExtra("KEY_TITLE", segment.getAirlineName());

            startActivity(intent);
        }
    }
}
