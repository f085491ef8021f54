/*
 * Hosts the booking flow. The action bar shows a logo in place of a title. The search response,
 * the chosen result and the fare are read from the intent, and FlightBookingFragment is added to
 * fl_content once, tagged with its canonical name.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;

import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.fragment.FlightBookingFragment;

public class FlightBookingActivity extends BaseAppCompatActivity {

	public static final String TAG = FlightBookingActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    setContentView(R.layout.ifl_activity_generic);

        // This relies on setContentView having installed a support action bar. Otherwise
        // getSupportActionBar returns null and the next line throws.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.ifl_ixibook_logo);
        actionBar.setDisplayShowTitleEnabled(false);

		FlightSearchResponse searchResponse = (FlightSearchResponse) getIntent().getExtras().
                getSerializable("KEY_FLIGHT_SEARCH_RESPONSE");

        IFlightResult flightResult = (IFlightResult) getIntent().getExtras().
                getSerializable("KEY_FLIGHT_RESULT");

        IFlightFare flightFare = (IFlightFare) getIntent().getExtras().
                getSerializable("KEY_FLIGHT_FARE");

		// A fragment restored after recreation is found by its tag, so it is not added a second
		// time.
		if (getSupportFragmentManager().findFragmentByTag(FlightBookingFragment.CANONICAL_NAME) == null) {
			// The last two fragment arguments are passed as null from this screen.
			FlightBookingFragment flightBookingFragment = FlightBookingFragment.newInstance(searchResponse, flightResult, flightFare, null, null);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, flightBookingFragment, FlightBookingFragment.CANONICAL_NAME).commitAllowingStateLoss();
		}
    }

}
