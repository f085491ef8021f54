/*
 * Renders the footer of a flight booking's detail screen: a web check-in button and a call-airline
 * button, separated by a divider. The itinerary travels in the fragment arguments, is read back in
 * onCreateView, and onViewCreated renders both buttons from it. A web check-in click either shows
 * a not-yet-open toast or launches WebCheckInWebViewActivity with the itinerary and check-in URL.
 * A need-help click is handed to whatever Callbacks the host set.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.activity.WebCheckInWebViewActivity;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;

import java.util.Date;

public class FlightPnrDetailFooterFragment extends Fragment {

    public static final String TAG = FlightPnrDetailFooterFragment.class.getSimpleName();
    public static final String TAG2 = FlightPnrDetailFooterFragment.class.getCanonicalName();
    /**
     * Argument key under which newInstance stores the serialized itinerary and onCreateView reads
     * it back.
     */
    public static final String KEY_TRIP = "KEY_TRIP";

    public interface Callbacks {
        void onNeedHelpClicked(Itinerary trip);
    }

    /**
     * Host listener for the need-help button; it may stay null, in which case clicks on that
     * button do nothing.
     */
    private Callbacks callback;
    private FlightItinerary mTrip;

    public static FlightPnrDetailFooterFragment newInstance(FlightItinerary trip) {
        FlightPnrDetailFooterFragment fragment = new FlightPnrDetailFooterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TRIP, trip);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so the trip is already set when onViewCreated renders from it.
        mTrip = (FlightItinerary) getArguments().getSerializable(KEY_TRIP);
        View view = inflater.inflate(R.layout.pnr_fragment_flight_detail_footer, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        renderFragment(mTrip);
    }

    public void setCallbacks(Callbacks callback) {
        this.callback = callback;
    }

    public void renderFragment(final FlightItinerary trip) {

        // Does nothing while there is no view, since both buttons are looked up inside it.
        if (getView() != null) {

            View view = getView();

            // Order matters: the web check-in step may show the divider, and the need-help step
            // then hides it again when there is no provider, so the divider is visible only when
            // both buttons are.
            renderWebCheckinButton(view, trip);

            renderNeedHelpButton(view, trip);
        }
    }

    private void renderNeedHelpButton(View view, final FlightItinerary trip) {

        // A null or zero provider id leaves the call button at its layout visibility and hides the
        // divider.
        if (trip.getProviderId() == null || trip.getProviderId() == 0){

            view.findViewById(R.id.v_divider).setVisibility(View.GONE);
            return;
        }

        LinearLayout callButton = (LinearLayout) view.findViewById(R.id.call_airline_button);
        callButton.setVisibility(View.VISIBLE);
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (callback != null){

                    callback.onNeedHelpClicked(trip);
                }
            }
        });
    }

    private void renderWebCheckinButton(View view, final FlightItinerary trip) {

        // Hidden up front so it stays hidden on every early return below.
        view.findViewById(R.id.v_divider).setVisibility(View.GONE);

        if (trip.getType() == FlightItinerary.Type.BOOKING && trip.isActive()){

            FlightSegment segment = trip.getCurrentTripSegment();
            if(StringUtils.isEmpty(segment.getCheckinUrl())){

                return;
            }

            // Kept final so the click listener compares against the start date as read at render
            // time.
            final Date webCheckinStart = segment.getWebCheckinStart();
            Date webCheckinEnd = segment.getWebCheckinEnd();

            // The button shows once both bounds exist and the end has not passed, even before the
            // window opens; an early click gets the toast below instead of the check-in page.
            if (webCheckinStart != null && webCheckinEnd != null && !DateUtils.now().after(webCheckinEnd)){

                view.findViewById(R.id.v_divider).setVisibility(View.VISIBLE);

                LinearLayout webCheckinButton = (LinearLayout) view.findViewById(R.id.web_checkin_button);
                webCheckinButton.setVisibility(View.VISIBLE);
                webCheckinButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "Web Checkin");

                        if (DateUtils.now().before(webCheckinStart)) {

                            Toast.makeText(getActivity(), "Web check-in facility has not been activated yet. Don't worry, we will notify you once it's available.", Toast.LENGTH_SHORT).show();
                        } else {

                            webCheckin(trip);
                        }
                    }
                });
            }
        }
	}

	public void webCheckin(FlightItinerary trip){

        // Falls back to an empty URL when the segment has none, so the extra is always a non-null
        // string.
        String url = "";
        FlightSegment lastSegment = trip.getCurrentTripSegment();
        // With no current segment, nothing is launched or tracked.
        if (lastSegment != null) {

            if (StringUtils.isNotEmpty(lastSegment.getCheckinUrl())) {

                url = lastSegment.getCheckinUrl();
            }

            Intent intent = new Intent(getActivity(), WebCheckInWebViewActivity.class);
            intent.putExtra("com.jalrono.mypnr.checkin.TRIP", trip);
            intent.putExtra("com.jalrono.mypnr.checkin.URL", url);
            startActivity(intent);

            // Tracking runs after the activity is started, and any exception it throws is
            // discarded, so it cannot stop the launch; the label joins airline code and flight
            // number, so code AB and number 123 give AB123.
            try {

                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "button_checkin", "flight", lastSegment.getAirlineCode() + lastSegment.getFlightNumber());
            } catch (Exception e) {
            }
        }
    }
}
