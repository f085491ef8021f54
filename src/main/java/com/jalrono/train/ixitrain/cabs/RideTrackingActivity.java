/*
 * Shows ride tracking for the booking passed in the intent. When the ride ends, it opens a ride
 * summary if the booking has trip information, and it closes itself either way.
 */
package com.jalrono.train.ixitrain.cabs;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.cabslib.booking.RideSummaryActivity;
import com.jalrono.cabslib.booking.list.RideTrackingFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;

public class RideTrackingActivity extends BaseAppCompatActivity implements RideTrackingFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Booking booking = (Booking) getIntent().getSerializableExtra("KEY_BOOKING");
        // The tag check keeps recreation from adding a second tracking fragment over the restored
        // one.
        if (getSupportFragmentManager().findFragmentByTag(RideTrackingFragment.tag) == null) {
            RideTrackingFragment rideTrackingFragment = RideTrackingFragment.newInstance(booking);
            getSupportFragmentManager().beginTransaction().
                    add(android.R.id.content, rideTrackingFragment, RideTrackingFragment.tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRideEnded(Booking booking) {
        finishOrShowSummary(booking);
    }

    /**
     * Both branches finish, so the summary replaces this screen instead of stacking above it.
     */
    private void finishOrShowSummary(Booking booking) {
        if (!booking.hasTripInfo()) {
            finish();
        } else {
            Intent rideSummaryIntent = new Intent(this, RideSummaryActivity.class);
            rideSummaryIntent.putExtra("KEY_BOOKING", booking);
            startActivity(rideSummaryIntent);
            finish();
        }
    }
}
