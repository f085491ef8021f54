/*
 * Shows the confirmed-booking fragment, built from the intent's confirmation arguments. When the
 * fragment's email action fires, this activity opens EmailProviderActivity with the same
 * arguments.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.fragment.FlightBookingConfirmationFragment;
import com.jalrono.sdk.flight.ui.booking.model.FlightBookingConfirmationArguments;

public class FlightBookingConfirmationActivity extends BaseAppCompatActivity {

    public static final String TAG = FlightBookingConfirmationActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FlightBookingConfirmationArguments arguments = (FlightBookingConfirmationArguments) getIntent().
                getSerializableExtra("KEY_BOOKING_CONFIRMATION_ARGUMENTS");

        FlightBookingConfirmationFragment fragment = (FlightBookingConfirmationFragment) getSupportFragmentManager().
                findFragmentByTag(FlightBookingConfirmationFragment.FRAGMENT_TAG);

        // The fragment is built only on first creation. After recreation, the instance restored by
        // the fragment manager is reused.
        if (fragment == null) {
            fragment = FlightBookingConfirmationFragment.newInstance(FlightBookingConfirmationFragment.Mode.CONFIRMED_BOOKING,
                    new FlightBookingConfirmationFragment.Request(arguments.getTotalAmount(), arguments.getBookingId(),
                            arguments.getSearchResponse(), arguments.getFare(), null));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, FlightBookingConfirmationFragment.FRAGMENT_TAG).commitAllowingStateLoss();
        }

        // The listener is set on every create, for a new or a restored fragment alike. That way
        // the callback always starts activities from the current activity instance.
        fragment.setOnEmailClickListener(new FlightBookingConfirmationFragment.OnEmailClickListener() {
            @Override
            public void onEmailClick() {
                Intent emailIntent = new Intent(FlightBookingConfirmationActivity.this, EmailProviderActivity.class);
                // The arguments are forwarded under "KEY_ARGUMENTS", which EmailProviderActivity
                // requires in its onCreate.
                emailIntent.putExtra("KEY_ARGUMENTS", arguments);
                startActivity(emailIntent);
            }
        });
    }

}
