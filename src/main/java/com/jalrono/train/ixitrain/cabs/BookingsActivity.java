/*
 * Lists cab bookings in a fragment under an overlaid toolbar and opens ride tracking for a tapped
 * booking.
 */
package com.jalrono.train.ixitrain.cabs;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Window;

import com.jalrono.cabslib.booking.fragment.CabBookingFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;

public class BookingsActivity extends BaseAppCompatActivity implements CabBookingFragment.Listener {

    public static final String TAG = BookingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so the overlay request
        // comes before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The past-bookings extra defaults to false, which shows the fixed My Bookings title.
        if (getIntent().getBooleanExtra("KEY_PAST_BOOKINGS", false)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.past_bookings));
        } else {
            getSupportActionBar().setTitle("My Bookings");
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fl_bookings_container,
                CabBookingFragment.newInstance(), CabBookingFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void onBookingClick(Booking booking) {
        // The tapped booking is passed under the same key that RideTrackingActivity reads in
        // onCreate.
        Intent rideTrackingIntent = new Intent(BookingsActivity.this, RideTrackingActivity.class);
        rideTrackingIntent.putExtra("KEY_BOOKING", booking);
        startActivity(rideTrackingIntent);
    }
}
