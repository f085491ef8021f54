/*
 * Hosts the cab booking fragment, built from the search request and chosen cab in the intent, and
 * reacts to its callbacks. A completed booking with a cab number opens ride tracking when
 * supported and closes this screen. A booking without a cab number is handed back to the fragment.
 * Surge pricing goes through SurchargeConfirmationActivity for a result, and the confirmation id
 * it returns is passed into the fragment.
 */
package com.jalrono.train.ixitrain.cabs;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.cabslib.booking.BaseBookingFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.login.UpdateProfileActivity;
import com.jalrono.train.ixitrain.rating.RatingUtils;

public class BookCabActivity extends BaseAppCompatActivity implements BaseBookingFragment.Callbacks {

    public static final String TAG = BookCabActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_cab);
        getSupportActionBar().setTitle(R.string.confirmation);

        CabResult cabResult = (CabResult) getIntent().getSerializableExtra("KEY_CAB_RESULT");
        CabSearchRequest cabSearchRequest = (CabSearchRequest) getIntent().getSerializableExtra("KEY_CAB_SEARCH_REQUEST");
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content,
                BaseBookingFragment.newInstance(cabSearchRequest, cabResult), BaseBookingFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void onUpdateProfile() {
        Intent updateIntent = new Intent(this, UpdateProfileActivity.class);
        updateIntent.setAction("ACTION_UPDATE_PROFILE");
        startActivity(updateIntent);
    }

    @Override
    public void onBookingComplete(Booking booking) {
        // A missing or empty cab number keeps this screen open and lets the fragment handle the
        // unassigned case. With a cab number, the activity finishes whether or not tracking is
        // supported.
        if (!StringUtils.isNotEmpty(booking.getCabNumber())) {
            BaseBookingFragment baseBookingFragment =
                    (BaseBookingFragment) getSupportFragmentManager().findFragmentByTag(BaseBookingFragment.TAG);
            if (baseBookingFragment != null) {
                baseBookingFragment.onCabNotAssigned();
            }
        } else {
            if (booking.isRideTrackingSupported()) {
                Intent rideTrackingIntent = new Intent(this, RideTrackingActivity.class);
                rideTrackingIntent.putExtra("KEY_BOOKING", booking);
                rideTrackingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(rideTrackingIntent);
            }
            // A due rating prompt is deferred by saving a late-rating state labelled with the cab
            // booking name. onRatingPrompt saves the same state with an empty label.
            if (RatingUtils.shouldShowRating(this)) {
                RatingUtils.saveLateRatingState(this, true,
                        RatingUtils.RatingFor.CAB_BOOKING.name());
            }
            finish();
        }
    }

    @Override
    public void onSurgeConfirmationRequired(Booking booking) {
        Intent surchargeConfirmationIntent = new Intent(this, SurchargeConfirmationActivity.class);
        surchargeConfirmationIntent.putExtra("KEY_PROVIDER_ID", booking.getProviderId());
        surchargeConfirmationIntent.putExtra("KEY_SURGE_CONFIRM_URL", booking.getSurgeConfirmUrl());
        // Request code 104 is matched in onActivityResult. The surcharge screen sets RESULT_OK
        // only together with a confirmation id.
        startActivityForResult(surchargeConfirmationIntent, 104);
    }

    @Override
    public void onRatingPrompt() {
        if (RatingUtils.shouldShowRating(this)) {
            RatingUtils.saveLateRatingState(this, true, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted surcharge reaches the fragment. A canceled or other result for any
        // request code is ignored here.
        if (resultCode == RESULT_OK && requestCode == 104) {
            BaseBookingFragment baseBookingFragment =
                    (BaseBookingFragment) getSupportFragmentManager().findFragmentByTag(BaseBookingFragment.TAG);
            if (baseBookingFragment != null) {
                baseBookingFragment.onSurgeConfirmed(data.getStringExtra("KEY_SURGE_CONFIRMATION_ID"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        BaseBookingFragment baseBookingFragment =
                (BaseBookingFragment) getSupportFragmentManager().findFragmentByTag(BaseBookingFragment.TAG);
        // The fragment gets the first chance to consume Back. The activity handles it only when
        // the fragment is absent or declines.
        if (baseBookingFragment == null || !baseBookingFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
