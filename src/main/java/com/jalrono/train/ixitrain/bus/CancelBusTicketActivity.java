/*
 * Hosts the ticket cancellation fragment for one itinerary and returns the outcome to the screen
 * that started it. The itinerary arrives as an intent extra, supplies the cities for the subtitle,
 * and is used to build the fragment. The fragment then reports back through onCancelled or
 * onCancelFailed.
 */
package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.fragment.CancelTicketFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;

public class CancelBusTicketActivity extends BaseAppCompatActivity
    implements CancelTicketFragment.Callbacks {

    private BusItinerary itinerary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_generic);
        // The extra must be present, because the subtitle and the fragment both use it without a
        // check.
        itinerary = (BusItinerary) getIntent().getSerializableExtra("KEY_BUS_ITINERARY");
        getSupportActionBar().setTitle(R.string.cancel_tickets);
        getSupportActionBar().setSubtitle(String.format(getString(R.string.from_to_cities),
            itinerary.getOriginCity(),
            itinerary.getDestinationCity()));

        CancelTicketFragment cancelFragment =
            (CancelTicketFragment) getSupportFragmentManager().findFragmentByTag(CancelTicketFragment.TAG);

        if (cancelFragment == null) {
            cancelFragment = CancelTicketFragment.newInstance(itinerary);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, cancelFragment, CancelTicketFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancelFailed() {
        // This finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // data.
        finish();
    }

    @Override
    public void onCancelled(BusItinerary itinerary) {
        Intent intent = new Intent();
        // The itinerary handed back by the fragment, not the one read in onCreate, is returned
        // under KEY_BUS_ITINERARY with RESULT_OK.
        intent.putExtra("KEY_BUS_ITINERARY", itinerary);
        setResult(RESULT_OK, intent);
        finish();
    }

}
