/*
 * Hosts a hotel booking detail fragment built from the itinerary in the launching intent, and
 * turns the fragment's call requests into a dialer screen. The fragment is looked up by tag first,
 * so only a missing fragment is created, given callbacks and added.
 */
package com.jalrono.train.ixitrain.hotels.pnr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.mypnrlib.fragment.HotelPnrDetailFragment;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;

public class HotelPnrDetailActivity extends BaseAppCompatActivity {

    private static final String logTag = HotelPnrDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // After a configuration change the fragment manager restores the fragment under this tag.
        // Looking it up first avoids adding a second copy, and callbacks are attached only to a
        // newly created instance.
        HotelPnrDetailFragment fragment = (HotelPnrDetailFragment) getSupportFragmentManager().findFragmentByTag(HotelPnrDetailFragment.TAG2);

        if (fragment == null) {

            fragment = HotelPnrDetailFragment.newInstance((HotelItinerary) getIntent().getSerializableExtra("KEY_ITINERARY"));

            fragment.setCallbacks(new HotelPnrDetailFragment.Callbacks() {
                @Override
                public void onCallClick(String number) {
                    // Keep only digits and '+' for the dialer
                    String tel = "tel:" + number.replaceAll("([^0-9\\+]+)", "");
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. For example "+1 (234) 567-890" becomes "tel:+1234567890".
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
                    try {
                        // If no installed app handles the dial intent, startActivity throws
                        // ActivityNotFoundException, which is logged, and the tap has no effect.
                        startActivity(dial);
                    } catch (ActivityNotFoundException e) {
                        Log.e(logTag, "No activity to handle dial intent", e);
                    }
                }
            });

            // The fragment is placed in the window's root content view, so this activity inflates
            // no layout of its own.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, HotelPnrDetailFragment.TAG2)
                    .commit();
        }
    }
}
