/*
 * Opens a hotel booking's detail screen by adding the detail fragment to the activity's content
 * view, keyed by a tag. The tag lookup runs first so that a recreated activity reuses the fragment
 * the manager restored instead of adding a second one. A fragment created here gets a callback
 * that turns a phone number into a dial intent.
 */
package com.jalrono.train.ixitrain.hotels.pnr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalrono.lib.common.CommonUtils;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.mypnrlib.fragment.HotelPnrDetailFragment;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;

/**
 * Hosts HotelPnrDetailFragment for the itinerary passed in the intent extra "KEY_ITINERARY".
 */
public class HotelTripDetailActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        HotelPnrDetailFragment hotelPnrDetailFragment = (HotelPnrDetailFragment) getSupportFragmentManager()
                .findFragmentByTag(HotelPnrDetailFragment.TAG2);
        if (hotelPnrDetailFragment == null) {
            // Create the Fragment
            HotelItinerary itinerary = (HotelItinerary) getIntent().getSerializableExtra("KEY_ITINERARY");
            hotelPnrDetailFragment = HotelPnrDetailFragment.newInstance(itinerary);

            hotelPnrDetailFragment.setCallbacks(new HotelPnrDetailFragment.Callbacks() {
                @Override
                public void onCallClick(String phoneNumber) {

                    // Every character other than digits and '+' is stripped, so "+1 (234) 567"
                    // becomes "tel:+1234567". A null number would throw here.
                    String uri = "tel:" + phoneNumber.replaceAll("([^0-9\\+]+)", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    // The dialer is started only when some activity can handle the intent, so
                    // devices without one do nothing instead of throwing.
                    if (CommonUtils.canHandleIntent(getPackageManager(), intent)) {
                        startActivity(intent);
                    }
                }
            });

            // Add the fragment to the content view
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, hotelPnrDetailFragment,
                            HotelPnrDetailFragment.TAG2)
                    .commitAllowingStateLoss();
        }
    }
}
