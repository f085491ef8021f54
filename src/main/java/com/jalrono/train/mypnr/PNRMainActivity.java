/*
 * Hosts the trip list screen and routes train trips to TrainPnrDetailActivity, both from a tap in
 * the list and from a PNR added through the floating add button. The add flow is an AddPnrFragment
 * laid over the whole content area, which reports back through a callback. A first-run tooltip, a
 * banner ad and an AdHelper are also set up in onCreate. Back presses go first to the AdHelper,
 * then to an open AddPnrFragment, and only then to the default behaviour.
 */
package com.jalrono.train.mypnr;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.AdHelper;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.mypnrlib.fragment.TripListFragment;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.addpnr.AddPnrFragment;
import com.jalrono.train.ixitrain.util.ScreenTracker;

public class PNRMainActivity extends BaseAppCompatActivity implements TripListFragment.Callbacks {

    private static final String TAG = PNRMainActivity.class.getSimpleName();

    private TripListFragment tripListFragment;

    private AdHelper adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pnr_main);

        // Initializing the action bar
        getSupportActionBar().setTitle(com.jalrono.mypnrlib.R.string.my_trips);
        // The flag is set to true as soon as the tooltip shows. After that, only an empty
        // active-trip list brings it back. With 3 active trips, the first launch shows it (flag
        // false) and the second does not; with 0 trips it shows every time.
        if (ItineraryHelper.getActiveTrips(this).isEmpty()
                || !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAnyPNRAdded", false)) {
            findViewById(R.id.rl_tool_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_tool_tip).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    findViewById(R.id.rl_tool_tip).setVisibility(View.GONE);
                }
            });
            // commit() writes the preference synchronously before onCreate continues.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isAnyPNRAdded", true).commit();
        }
        ((TextView) findViewById(R.id.tv_tooltip_hint)).setTypeface(FontUtils.getTypeface());
        ScreenTracker.trackScreen(PNRMainActivity.class.getSimpleName());

        findViewById(R.id.fab_add_trains).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_tool_tip).setVisibility(View.GONE);
                AddPnrFragment fragment = AddPnrFragment.newInstance();
                fragment.setCallbacks(new AddPnrFragment.Callbacks() {

                    @Override
                    public void onPnrAdded(TrainItinerary itinerary, boolean isPNRAddedManually) {
                        launchPnrDetail(itinerary, isPNRAddedManually);
                    }
                });

                // The back stack entry lets Back remove the overlay. commitAllowingStateLoss lets
                // the transaction go through even if it runs after state has been saved.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, AddPnrFragment.TAG)
                        .addToBackStack(AddPnrFragment.TAG).commitAllowingStateLoss();
            }
        });

        tripListFragment = null;
        // On recreation the fragment manager restores the list fragment itself, so it is looked up
        // by tag; adding a new one here would stack a second copy.
        if (savedInstanceState != null) {
            tripListFragment = (TripListFragment) getSupportFragmentManager().findFragmentByTag(TripListFragment.TAG);
        }

        if (tripListFragment == null) {
            tripListFragment = TripListFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment, tripListFragment, TripListFragment.TAG)
                    .commitAllowingStateLoss();
        }

        AdBannerLoader.load(
                getSupportFragmentManager(),
                com.jalrono.cabslib.R.id.fl_ad_container,
                BannerAdSize.BANNER
        );

        adHelper = new AdHelper(this);
        adHelper.init();
    }

    /**
     * Method to show PNR Detail Screen
     * 
     * @param trip
     */
    private void launchPnrDetail(TrainItinerary trip, boolean isPNRAddedManually) {
        Intent pnrDetailIntent = new Intent(this, TrainPnrDetailActivity.class);
        pnrDetailIntent.putExtra("com.jalrono.mypnr.TRIP", trip);
        // Callers pass true for manually added PNRs and for trips that are cancelled or confirmed.
        pnrDetailIntent.putExtra("com.jalrono.mypnr.SkipCheck", isPNRAddedManually);
        startActivity(pnrDetailIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forces the options menu to be rebuilt on every start.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onDisplayFlightDetails(FlightItinerary trip) {
    }

    @Override
    public void onDisplayTrainDetails(TrainItinerary trip) {
        // A trip that is neither cancelled nor confirmed, such as a waitlisted one, passes false.
        launchPnrDetail(trip, trip.isCanceled() || trip.isConfirmed());
    }

    @Override
    public void onDisplayHotelDetails(HotelItinerary trip) {
    }

    @Override
    public void onFlightPnrDetailsRequired(FlightItinerary itinerary) {

    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // true means the ad helper consumed the press; it may later end the activity through
        // onFinish.
        if (adHelper != null) {
            handled = adHelper.handleBackPress(new AdHelper.Callback() {
                @Override
                public void onFinish() {
                    finish();
                }
            });
        }

        if (!handled) {
            // An open add-PNR overlay gets the press in place of the default handling, so the
            // fragment itself decides whether to close.
            final AddPnrFragment addPnrFragment = (AddPnrFragment) getSupportFragmentManager().findFragmentByTag(AddPnrFragment.TAG);
            if (addPnrFragment != null) {
                addPnrFragment.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad helper created in onCreate before the activity is torn down.
        adHelper.release();
        super.onDestroy();
    }
}
