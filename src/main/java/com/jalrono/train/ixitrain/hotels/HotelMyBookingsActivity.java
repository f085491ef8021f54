package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.hotels.booking.fragments.HotelMyBookingsFragment;
import com.jalrono.train.ixitrain.R;

import java.util.List;

/**
 * Lists hotel bookings. Details open for a result so the list can be updated after a cancellation.
 */
public class HotelMyBookingsActivity extends BaseAppCompatActivity implements HotelMyBookingsFragment.Callbacks {

    public static final String TAG = HotelMyBookingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_ixi_booking);
        getSupportActionBar().setTitle("My Bookings");

        if(getSupportFragmentManager().findFragmentByTag(HotelMyBookingsFragment.TAG2) == null) {
            // Without extras the fragment gets a null list. With extras, KEY_BOOKING_LIST can
            // still be null if that key is absent.
            if(getIntent().getExtras() == null) {
                HotelMyBookingsFragment fragment = HotelMyBookingsFragment.newInstance(null);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, HotelMyBookingsFragment.TAG2).commit();
            }
            else {
                HotelMyBookingsFragment fragment = HotelMyBookingsFragment.newInstance((List<HotelBooking>) getIntent().getExtras().getSerializable("KEY_BOOKING_LIST"));
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, HotelMyBookingsFragment.TAG2).commit();
            }
        }
    }

    @Override
    public void onBookingClicked(HotelBooking hotelBooking) {
        Intent intent = new Intent(this, HotelBookingDetailActivity.class);
        intent.putExtra("KEY_BOOKING", hotelBooking);
        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onBookNowClicked() {
        startActivity(new Intent(this, HotelSearchFormActivity.class));
        // Finishing keeps back from the search form from returning to this list.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancellation sets RESULT_OK on the detail screen. Leaving it by back or Up
        // refreshes nothing.
        if(resultCode == RESULT_OK && requestCode == 100) {
            HotelMyBookingsFragment fragment = (HotelMyBookingsFragment) getSupportFragmentManager().findFragmentByTag(HotelMyBookingsFragment.TAG2);
            if(fragment != null) {
                // If the cancelled flag is missing, it is taken as true.
                fragment.refreshData(data.getStringExtra("KEY_BOOKING_ID"), data.getBooleanExtra("KEY_BOOKING_CANCELLED", true));
            }
        }
    }
    
}
