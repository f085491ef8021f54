/*
 * Shows the bus booking confirmation for the itinerary passed in the intent, inside a single
 * fragment, and may prompt for an app rating. Back and up both return to an existing
 * BusResultActivity rather than to the previous screen. The fragment's trip-details callback opens
 * BusBookingDetailActivity with an action that changes that screen's back behaviour.
 */
package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.fragment.BusBookingConfirmationFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.rating.RatingUtils;

public class BusBookingConfirmationActivity extends BaseAppCompatActivity
        implements BusBookingConfirmationFragment.BookingConfirmationListener {

    private BusItinerary itinerary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmp_activity_generic);
        itinerary = (BusItinerary) getIntent().getSerializableExtra("KEY_BUS_ITINERARY");

        getSupportActionBar().setTitle(getString(R.string.booking_confirmation));

        boolean showFragment = false;

        // After recreation the fragment manager already holds the fragment under its tag, so it is
        // reused rather than added twice. A new fragment is built from the itinerary only when
        // none is found.
        BusBookingConfirmationFragment fragment = (BusBookingConfirmationFragment) getSupportFragmentManager()
                .findFragmentByTag(BusBookingConfirmationFragment.TAG);

        if (fragment == null) {
            showFragment = true;
            fragment = BusBookingConfirmationFragment.newInstance(itinerary);
        }
        if (showFragment) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, BusBookingConfirmationFragment.TAG).commitAllowingStateLoss();
        }
        if (RatingUtils.shouldShowRating(this)) {
            RatingUtils.showRatingDialog(BusBookingConfirmationActivity.this, getString(R.string.bus_confirm_rating_message));
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP together with SINGLE_TOP brings an existing results screen to the front and
        // drops the activities above it, including this one.
        Intent intent = new Intent(BusBookingConfirmationActivity.this, BusResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewTripDetails(BusItinerary itinerary) {
        Intent intent = new Intent(this, BusBookingDetailActivity.class);
        intent.putExtra("KEY_BUS_ITINERARY", itinerary);
        // BusBookingDetailActivity checks this action on Back, so that it returns to the results
        // screen rather than to this confirmation.
        intent.setAction("ACTION_BUS_CONFIRMATION");
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
        startActivity(intent);
    }
}
