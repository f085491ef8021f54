/*
 * Hides the window title and the status bar. It then attaches one ETicketFragment, built from the
 * intent's itinerary, straight onto the content root without a layout of its own.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.fragment.ETicketFragment;

/**
 * Full-screen host for the e-ticket fragment. The itinerary comes from extra
 * "com.jalrono.mypnr.TRIP".
 */
public class ETicketActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FlightItinerary flightItinerary = (FlightItinerary) getIntent().getSerializableExtra("com.jalrono.mypnr.TRIP");

        // After recreation the fragment manager restores the existing fragment under this tag. The
        // check stops a second copy from being stacked on top of it.
        if (getSupportFragmentManager().findFragmentByTag(ETicketFragment.FRAGMENT_TAG) == null) {
            ETicketFragment fragment = ETicketFragment.newInstance(flightItinerary);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, ETicketFragment.FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

}
